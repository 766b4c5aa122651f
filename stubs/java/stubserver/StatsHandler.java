/*
 * Part of the stand-in server (stubs/java/stubserver/StubServer.java): stands in for the statistics
 * server (stats.example/t/) that com.qualelio.AnalyseMain.Http.sendMessageToServer posts the packets
 * of NetPackageManager.getNetStreamBytes to. A packet whose length field or MD5 is wrong, or that
 * does not decode, gets 400; a good one gets 200 and its game, version, channel and events are logged.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class StatsHandler {

	private StatsHandler() {
	}

	static void register() {
		StubServer.route("stats.example", "/t/", StatsHandler::handle);
	}

	private static void handle(HttpExchange exchange) throws java.io.IOException {
		byte[] body = StubServer.readBody(exchange);
		String decoded;
		try {
			decoded = decode(body);
		} catch (RuntimeException e) {
			decoded = null;
			StubServer.log("stats: 400 " + e.getMessage());
		}
		if (decoded == null) {
			StubServer.respond(exchange, 400, "bad packet");
		} else {
			StubServer.log("stats: " + decoded);
			StubServer.respond(exchange, 200, "ok");
		}
	}

	/** Little-endian unsigned 16 bits at i. */
	private static int u16(byte[] b, int i) {
		return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
	}

	/**
	 * Header: length, version, sequence, ip (4 bytes each, little-endian), then the MD5 of everything
	 * after the 32-byte header followed by "SECRET_KEY". Then the string table (count, then each as a
	 * 2-byte length and UTF-8 bytes: game, version, channel first), the session count, 29 bytes per
	 * session, and one message per session: length (4), session (2), type (2), time (4), name index
	 * (2), parameter count (2), then key/value index pairs up to 0xFFFF. Null when length or MD5 fail.
	 */
	static String decode(byte[] b) {
		int length = u16(b, 0) | u16(b, 2) << 16;
		if (b.length < 36 || length != b.length) {
			StubServer.log("stats: 400 length field " + length + ", received " + b.length);
			return null;
		}
		byte[] signed = Arrays.copyOfRange(b, 32, b.length + 10);
		System.arraycopy("SECRET_KEY".getBytes(StandardCharsets.UTF_8), 0, signed, b.length - 32, 10);
		try {
			if (!Arrays.equals(MessageDigest.getInstance("MD5").digest(signed), Arrays.copyOfRange(b, 16, 32))) {
				StubServer.log("stats: 400 MD5 mismatch");
				return null;
			}
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		int count = u16(b, 32);
		int at = 34;
		List<String> strings = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			int size = u16(b, at);
			strings.add(new String(b, at + 2, size, StandardCharsets.UTF_8));
			at += 2 + size;
		}
		int sessions = u16(b, at);
		at += 2 + sessions * 29;
		List<String> events = new ArrayList<String>();
		for (int s = 0; s < sessions; s++) {
			StringBuilder event = new StringBuilder(strings.get(u16(b, at + 12)));
			at += 16;
			String sep = "{";
			for (int key = u16(b, at); key != 0xffff; key = u16(b, at)) {
				event.append(sep).append(strings.get(key)).append('=').append(strings.get(u16(b, at + 2)));
				sep = ", ";
				at += 4;
			}
			at += 2;
			events.add(sep.equals("{") ? event.toString() : event.append('}').toString());
		}
		return "game=" + strings.get(0) + " version=" + strings.get(1) + " channel=" + strings.get(2)
				+ " events=" + events;
	}
}

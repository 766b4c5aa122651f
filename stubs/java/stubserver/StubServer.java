/*
 * Stand-in server (not part of the app): serves, on this machine only, every outside server the
 * code names. stubs/hosts maps their names to 127.0.0.1 (the JVM reads it through
 * -Djdk.net.hosts.file); http is on port 80, https on 443 with the self-signed certificate that
 * the build makes (-Dstub.keystore, -Dstub.password). Each area's handler registers its routes
 * by host and path prefix. Started by the tests' run listener, or by main() on its own.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

	private static final Map<String, HttpHandler> ROUTES = new ConcurrentHashMap<String, HttpHandler>();
	private static HttpServer http;
	private static HttpsServer https;

	private StubServer() {
	}

	/** Routes requests for host whose path starts with pathPrefix to handler (longest prefix wins). */
	public static void route(String host, String pathPrefix, HttpHandler handler) {
		ROUTES.put(host + pathPrefix, handler);
	}

	public static synchronized void start() throws Exception {
		if (http != null) {
			return;
		}
		StatsHandler.register();
		IapHandler.register();
		AccountHandler.register();
		WeiboHandler.register();
		WeiboShareHandler.register();

		HttpHandler dispatcher = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		};
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", dispatcher);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		char[] password = System.getProperty("stub.password", "stubpass").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		ssl.createSSLEngine(); // sets up the JDK's TLS classes now, before a test installs another provider
		https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", dispatcher);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		log("listening on 127.0.0.1:80 and :443");
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			https.stop(0);
			http = null;
			https = null;
		}
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String key = host + exchange.getRequestURI().getPath();
			HttpHandler best = null;
			int bestLength = -1;
			for (Map.Entry<String, HttpHandler> e : ROUTES.entrySet()) {
				if (key.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
					best = e.getValue();
					bestLength = e.getKey().length();
				}
			}
			if (best == null) {
				log("404 " + exchange.getRequestMethod() + " " + host + exchange.getRequestURI());
				respond(exchange, 404, "not found");
			} else {
				best.handle(exchange);
			}
		} catch (Exception e) {
			log("500 " + e);
			respond(exchange, 500, String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	public static void log(String line) {
		System.out.println("[stub-server] " + line);
	}

	public static byte[] readBody(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Parses k=v&... (url-encoded, UTF-8) into an ordered map. */
	public static Map<String, String> parseQuery(String query) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return map;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** The query string's parameters, and for a url-encoded POST the body's too. */
	public static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> map = parseQuery(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(exchange.getRequestMethod()) && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
			map.putAll(parseQuery(new String(readBody(exchange), StandardCharsets.UTF_8)));
		}
		return map;
	}

	public static void respond(HttpExchange exchange, int code, String body) throws IOException {
		respond(exchange, code, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
	}

	public static void respond(HttpExchange exchange, int code, byte[] body, String contentType) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	public static void main(String[] args) throws Exception {
		start();
	}
}

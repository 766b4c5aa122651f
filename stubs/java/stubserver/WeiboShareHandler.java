/*
 * Part of the stand-in server (stubs/java/stubserver/StubServer.java): stands in for the share side
 * of Sina Weibo's API (api.weibo.com/2: statuses/update, statuses/upload, friendships/followers,
 * friendships/create, and statuses/user_timeline, friendships/friends to read back what was kept),
 * of Tencent Weibo's API (open.t.qq.com/api: t/add, t/add_pic, friends/fanslist_s, friends/add,
 * and statuses/broadcast_timeline, friends/idollist_s) and for the avatar images they name
 * (img.example: a solid-colour PNG per user). Statuses and follows are kept per account (the one
 * the sign-in stand-in issued the token for) and logged; followers come from stubs/weibo_followers.txt.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class WeiboShareHandler {

	private static final String SINA = "api.weibo.com";
	private static final String TENCENT = "open.t.qq.com";
	/** Per account: the statuses posted (text, picture bytes) and the accounts followed. */
	private static final Map<String, List<String[]>> STATUSES = new HashMap<String, List<String[]>>();
	private static final Map<String, List<String>> FOLLOWS = new HashMap<String, List<String>>();
	/** Followers: Sina id, screen_name, Tencent name, nick, has avatar ("1"/"0"). */
	private static final List<String[]> FOLLOWERS = new ArrayList<String[]>();

	private WeiboShareHandler() {
	}

	static void register() {
		StubServer.route(SINA, "/2/statuses/update.json", e -> post(e, false, false));
		StubServer.route(SINA, "/2/statuses/upload.json", e -> post(e, false, true));
		StubServer.route(SINA, "/2/friendships/create.json", e -> follow(e, false));
		StubServer.route(SINA, "/2/friendships/followers.json", WeiboShareHandler::sinaFollowers);
		StubServer.route(SINA, "/2/statuses/user_timeline.json", e -> timeline(e, false));
		StubServer.route(SINA, "/2/friendships/friends.json", e -> follows(e, false));
		StubServer.route(TENCENT, "/api/t/add", e -> post(e, true, false));
		StubServer.route(TENCENT, "/api/t/add_pic", e -> post(e, true, true));
		StubServer.route(TENCENT, "/api/friends/add", e -> follow(e, true));
		StubServer.route(TENCENT, "/api/friends/fanslist_s", WeiboShareHandler::tencentFollowers);
		StubServer.route(TENCENT, "/api/statuses/broadcast_timeline", e -> timeline(e, true));
		StubServer.route(TENCENT, "/api/friends/idollist_s", e -> follows(e, true));
		StubServer.route("img.example", "/", WeiboShareHandler::avatar);
	}

	/** Sina answers an error with an HTTP error status, Tencent with status 200 and errcode. */
	private static void error(HttpExchange e, boolean tencent, int code, String message) throws IOException {
		StubServer.log("weibo " + e.getRequestURI().getPath() + " refused: " + message);
		if (tencent) {
			json(e, 200, "{\"ret\":" + (code == 3 ? 3 : 1) + ",\"errcode\":" + code + ",\"msg\":" + q(message) + ",\"data\":null}");
		} else {
			json(e, code == 21332 ? 403 : 400, "{\"error_code\":" + code + ",\"error\":" + q(message) + ",\"request\":" + q(e.getRequestURI().getPath()) + "}");
		}
	}

	/**
	 * The account a request's token was issued for by the sign-in stand-in ("sina:name" or
	 * "tencent:name", see WeiboHandler.account), or null (after answering the error) when none.
	 */
	private static String account(HttpExchange e, Map<String, String> p, boolean tencent) throws IOException {
		String name = WeiboHandler.account(p.get("access_token"), tencent ? "tencent" : "sina");
		if (name == null || (tencent && !WeiboHandler.openid(name).equals(p.get("openid")))) {
			error(e, tencent, tencent ? 3 : 21332, "invalid access_token");
			return null;
		}
		return (tencent ? "tencent:" : "sina:") + name;
	}

	/** A status: Sina's status / Tencent's content, with a "pic" part for upload and add_pic. */
	private static void post(HttpExchange e, boolean tencent, boolean withPic) throws IOException {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Map<String, String> p = withPic ? multipart(e, parts) : StubServer.params(e);
		String account = account(e, p, tencent);
		if (account == null) {
			return;
		}
		String text = p.get(tencent ? "content" : "status");
		if (text == null || text.isEmpty() || text.codePointCount(0, text.length()) > 140) {
			error(e, tencent, tencent ? 4 : 20012, text == null || text.isEmpty() ? "empty content" : "text too long");
		} else if (withPic && (parts.get("pic") == null || parts.get("pic").length == 0)) {
			error(e, tencent, tencent ? 9 : 10016, "miss required parameter (pic)");
		} else {
			int picBytes = withPic ? parts.get("pic").length : 0;
			int id;
			synchronized (STATUSES) {
				List<String[]> list = STATUSES.computeIfAbsent(account, k -> new ArrayList<String[]>());
				list.add(new String[] { text, "" + picBytes });
				id = list.size();
			}
			StubServer.log(account + " status posted: " + text + (withPic ? " [picture " + picBytes + " bytes]" : ""));
			json(e, 200, tencent ? "{\"ret\":0,\"errcode\":0,\"msg\":\"ok\",\"data\":{\"id\":\"" + id + "\",\"time\":" + System.currentTimeMillis() / 1000 + "}}"
					: "{\"id\":" + id + ",\"idstr\":\"" + id + "\",\"text\":" + q(text) + ",\"pic_bytes\":" + picBytes + "}");
		}
	}

	/** Sina friendships/create (screen_name) and Tencent friends/add (name). */
	private static void follow(HttpExchange e, boolean tencent) throws IOException {
		Map<String, String> p = StubServer.params(e);
		String account = account(e, p, tencent);
		if (account == null) {
			return;
		}
		String name = p.get(tencent ? "name" : "screen_name");
		if (name == null || name.isEmpty()) {
			error(e, tencent, tencent ? 5 : 20003, "user does not exist");
			return;
		}
		synchronized (FOLLOWS) {
			List<String> list = FOLLOWS.computeIfAbsent(account, k -> new ArrayList<String>());
			if (list.contains(name)) {
				error(e, tencent, tencent ? 80103 : 20506, "already followed");
				return;
			}
			list.add(name);
		}
		StubServer.log(account + " follows " + name);
		json(e, 200, tencent ? "{\"ret\":0,\"errcode\":0,\"msg\":\"ok\",\"data\":null}" : "{\"screen_name\":" + q(name) + ",\"following\":true}");
	}

	/** Sina friendships/followers: count a page from cursor; next_cursor 0 after the last page. */
	private static void sinaFollowers(HttpExchange e) throws IOException {
		Map<String, String> p = StubServer.params(e);
		if (account(e, p, false) == null) {
			return;
		}
		List<String[]> all = followers();
		int count = Integer.parseInt(p.getOrDefault("count", "50"));
		int cursor = Integer.parseInt(p.getOrDefault("cursor", "0"));
		StringBuilder users = new StringBuilder();
		for (int i = cursor; i < Math.min(cursor + count, all.size()); i++) {
			String[] u = all.get(i);
			users.append(users.length() == 0 ? "" : ",").append("{\"id\":").append(u[0]).append(",\"idstr\":\"").append(u[0])
					.append("\",\"screen_name\":").append(q(u[1])).append(",\"name\":").append(q(u[1]))
					.append(",\"profile_image_url\":\"http://img.example/sina/").append(u[0]).append(".png\"}");
		}
		int next = cursor + count < all.size() ? cursor + count : 0;
		json(e, 200, "{\"users\":[" + users + "],\"next_cursor\":" + next + ",\"previous_cursor\":" + Math.max(cursor - count, 0)
				+ ",\"total_number\":" + all.size() + "}");
	}

	/** Tencent friends/fanslist_s: reqnum a page from startindex; nextstartpos starts the next page. */
	private static void tencentFollowers(HttpExchange e) throws IOException {
		Map<String, String> p = StubServer.params(e);
		if (account(e, p, true) == null) {
			return;
		}
		List<String[]> all = followers();
		int reqnum = Integer.parseInt(p.getOrDefault("reqnum", "30"));
		int start = Integer.parseInt(p.getOrDefault("startindex", "0"));
		StringBuilder info = new StringBuilder();
		for (int i = start; i < Math.min(start + reqnum, all.size()); i++) {
			String[] u = all.get(i);
			info.append(info.length() == 0 ? "" : ",").append("{\"name\":").append(q(u[2])).append(",\"nick\":").append(q(u[3]))
					.append(",\"head\":\"").append("1".equals(u[4]) ? "http://img.example/tencent/" + u[2] : "").append("\"}");
		}
		json(e, 200, "{\"ret\":0,\"errcode\":0,\"msg\":\"ok\",\"data\":{\"info\":[" + info + "],\"nextstartpos\":" + (start + reqnum)
				+ ",\"hasnext\":" + (start + reqnum < all.size() ? 0 : 1) + "}}");
	}

	/** What this account posted, newest first (Sina statuses, Tencent data.info). */
	private static void timeline(HttpExchange e, boolean tencent) throws IOException {
		Map<String, String> p = StubServer.params(e);
		String account = account(e, p, tencent);
		if (account == null) {
			return;
		}
		StringBuilder items = new StringBuilder();
		synchronized (STATUSES) {
			for (String[] s : STATUSES.getOrDefault(account, new ArrayList<String[]>())) {
				items.insert(0, "{\"text\":" + q(s[0]) + ",\"pic_bytes\":" + s[1] + "}" + (items.length() == 0 ? "" : ","));
			}
		}
		json(e, 200, tencent ? "{\"ret\":0,\"errcode\":0,\"data\":{\"info\":[" + items + "]}}" : "{\"statuses\":[" + items + "]}");
	}

	/** The accounts this account follows (Sina users[].screen_name, Tencent data.info[].name). */
	private static void follows(HttpExchange e, boolean tencent) throws IOException {
		Map<String, String> p = StubServer.params(e);
		String account = account(e, p, tencent);
		if (account == null) {
			return;
		}
		StringBuilder items = new StringBuilder();
		synchronized (FOLLOWS) {
			for (String name : FOLLOWS.getOrDefault(account, new ArrayList<String>())) {
				items.append(items.length() == 0 ? "" : ",").append("{\"").append(tencent ? "name" : "screen_name").append("\":").append(q(name)).append("}");
			}
		}
		json(e, 200, tencent ? "{\"ret\":0,\"errcode\":0,\"data\":{\"info\":[" + items + "]}}" : "{\"users\":[" + items + "]}");
	}

	/** A 50x50 PNG in a colour of its own for each user path (a trailing size such as /50 is ignored). */
	private static void avatar(HttpExchange e) throws IOException {
		String user = e.getRequestURI().getPath().replaceFirst("/\\d+$", "");
		BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
		int rgb = user.hashCode() * 0x9E3779B1 | 0x404040;
		for (int y = 0; y < 50; y++) {
			for (int x = 0; x < 50; x++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		StubServer.respond(e, 200, out.toByteArray(), "image/png");
	}

	private static synchronized List<String[]> followers() throws IOException {
		if (FOLLOWERS.isEmpty()) {
			for (String line : Files.readAllLines(Paths.get(System.getProperty("stub.dir", "stubs"), "weibo_followers.txt"), StandardCharsets.UTF_8)) {
				if (!line.startsWith("#") && !line.trim().isEmpty()) {
					FOLLOWERS.add(line.trim().split(","));
				}
			}
		}
		return FOLLOWERS;
	}

	/** multipart/form-data: text fields into the map returned, each part's bytes into parts. */
	private static Map<String, String> multipart(HttpExchange e, Map<String, byte[]> parts) throws IOException {
		Map<String, String> fields = StubServer.parseQuery(e.getRequestURI().getRawQuery());
		String type = String.valueOf(e.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		if (b < 0) {
			fields.putAll(StubServer.params(e));
			return fields;
		}
		String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
		String body = new String(StubServer.readBody(e), StandardCharsets.ISO_8859_1);
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			byte[] value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length()).getBytes(StandardCharsets.ISO_8859_1);
			parts.put(key, value);
			if (!part.substring(0, head).contains("filename=")) {
				fields.put(key, new String(value, StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static void json(HttpExchange e, int code, String body) throws IOException {
		StubServer.respond(e, code, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	private static String q(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : "" + c);
		}
		return out.append('"').toString();
	}
}

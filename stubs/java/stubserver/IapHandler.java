/*
 * Part of the stand-in server (stubs/java/stubserver/StubServer.java): the IAP server
 * (wlad.61.com product list; portal.example orders, Mimi card and MyCard payments) and the pay
 * server (https pay.example order info). Products come from stubs/iap-products.json. Billing
 * stand-in: a card the server does not know comes back unpaid (wrong number or password); only a
 * test's own addCard() gives a card a balance that pays.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IapHandler {

	private static final String KEY = "stub-iap-key";
	private static final AtomicInteger TRADES = new AtomicInteger();
	/** card number to {password, balance} */
	private static final Map<String, String[]> CARDS = new ConcurrentHashMap<String, String[]>();

	private IapHandler() {
	}

	/** A test's own call: a prepaid card the card payments accept while its balance lasts. */
	public static void addCard(String number, String password, double balance) {
		CARDS.put(number, new String[] { password, String.valueOf(balance) });
	}

	/** Also a test's own call: puts back these routes after the test routed one elsewhere. */
	public static void register() {
		HttpHandler iap = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} catch (IOException e) {
					throw e;
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		};
		for (String host : new String[] { "wlad.61.com", "portal.example", "pay.example" }) {
			StubServer.route(host, "/iap/", iap);
			StubServer.route(host, "/iap_test/", iap);
		}
	}

	private static void serve(HttpExchange exchange) throws Exception {
		Map<String, String> p = StubServer.params(exchange);
		String path = exchange.getRequestURI().getPath();
		String host = exchange.getRequestHeaders().getFirst("Host");
		StubServer.log("iap " + host + path + " " + p);
		String body;
		if (!path.endsWith("/index.php") && !path.endsWith("/mycard/ingame.php")) {
			StubServer.respond(exchange, 404, "not found");
			return;
		} else if (host.startsWith("pay.example")) {
			body = orderInfo(p);
		} else if (path.endsWith("/mycard/ingame.php")) {
			body = myCard(p);
		} else if ("getItemJson".equals(p.get("a"))) {
			body = products(p.get("category")).toString();
		} else if ("trade".equals(p.get("a"))) {
			body = alipayOrder(p);
		} else if ("cardpay".equals(p.get("a"))) {
			body = cardPay(p);
		} else if ("yeepay".equals(p.get("a"))) {
			body = yeepayOrder(p);
		} else {
			StubServer.respond(exchange, 404, "unknown action");
			return;
		}
		StubServer.respond(exchange, 200, body);
	}

	private static JSONArray all() throws Exception {
		return new JSONArray(new String(Files.readAllBytes(
				Paths.get(System.getProperty("stub.dir", "stubs"), "iap-products.json")), StandardCharsets.UTF_8));
	}

	private static JSONArray products(String category) throws Exception {
		JSONArray all = all();
		JSONArray list = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject product = all.optJSONObject(i);
			if (product.optString("category").equals(category == null ? "1" : category)) {
				list.put(product);
			}
		}
		return list;
	}

	private static JSONObject product(String id) throws Exception {
		JSONArray all = all();
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optString("product_id").equals(id)) {
				return all.optJSONObject(i);
			}
		}
		return null;
	}

	private static String newTrade() {
		return "T" + System.currentTimeMillis() + TRADES.incrementAndGet();
	}

	/** Alipay order text; empty when the product is unknown. */
	private static String alipayOrder(Map<String, String> p) throws Exception {
		JSONObject product = product(p.get("product_id"));
		if (product == null) {
			return "";
		}
		String content = "partner=\"2088000000000000\"&seller=\"pay@portal.example\"&out_trade_no=\"" + newTrade()
				+ "\"&subject=\"" + product.optString("name") + "\"&body=\"" + p.get("userid") + "\"&total_fee=\""
				+ String.format("%.2f", product.optDouble("price")) + "\"&notify_url=\"http://portal.example/iap/alipay/notify.php\"";
		return content + "&sign_type=\"MD5\"&sign=\"" + md5(content + KEY) + "\"";
	}

	/** Mimi card: result 0 paid; 1101 wrong number or password, 1102 balance too low, 1105 system error. */
	private static String cardPay(Map<String, String> p) throws Exception {
		JSONObject product = product(p.get("product_id"));
		String trade = newTrade();
		int result;
		String[] card = CARDS.get(String.valueOf(p.get("card_id")));
		if (product == null) {
			result = 1105;
		} else if (card == null || !md5(card[0]).equals(p.get("card_password"))) {
			result = 1101;
		} else {
			result = charge(card, product.optDouble("price")) ? 0 : 1102;
		}
		return new JSONObject().put("result", result).put("out_trade_no", trade).toString();
	}

	/** MyCard: ReturnMsgNo 1 paid (facTradeSeq), otherwise ReturnMsg says why. */
	private static String myCard(Map<String, String> p) throws Exception {
		String[] card = CARDS.get(String.valueOf(p.get("CardId")));
		JSONObject answer = new JSONObject();
		if (card == null || !card[0].equals(p.get("CardPwd"))) {
			answer.put("ReturnMsgNo", -1).put("ReturnMsg", "卡号或密码错误");
		} else if (!charge(card, Double.parseDouble(card[1]))) {
			answer.put("ReturnMsgNo", -2).put("ReturnMsg", "点数卡已使用");
		} else {
			answer.put("ReturnMsgNo", 1).put("facTradeSeq", newTrade());
		}
		return answer.toString();
	}

	/** Takes price off the card's balance; false when the balance is short or empty. */
	private static synchronized boolean charge(String[] card, double price) {
		double balance = Double.parseDouble(card[1]);
		if (price <= 0 || balance < price) {
			return false;
		}
		card[1] = String.valueOf(balance - price);
		return true;
	}

	/** Yeepay order: the fields the plugin needs, signed with an hmac. */
	private static String yeepayOrder(Map<String, String> p) throws Exception {
		JSONObject product = product(p.get("product_id"));
		if (product == null) {
			return new JSONObject().put("result", "fail").toString();
		}
		String trade = newTrade();
		String amount = String.format("%.2f", product.optDouble("price"));
		String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		return new JSONObject().put("result", "succ").put("customer_no", "10000000000").put("out_trade_no", trade)
				.put("amount", amount).put("product_name", product.optString("name")).put("product_desc", product.optString("name"))
				.put("time", time).put("hmac", md5("10000000000" + trade + amount + time + KEY)).toString();
	}

	/** Pay server (QualelioPay): the order info for a product and user. */
	private static String orderInfo(Map<String, String> p) throws Exception {
		JSONObject product = product(p.get("product_id"));
		if (product == null) {
			return new JSONObject().put("result", "fail").put("msg", "商品不存在").toString();
		}
		return new JSONObject().put("result", "succ").put("out_trade_no", newTrade()).put("product_id", p.get("product_id"))
				.put("product_name", product.optString("name")).put("amount", String.format("%.2f", product.optDouble("price")))
				.put("userid", p.get("userid")).toString();
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

/*
 * Part of the stand-in server (stubs/java/stubserver/StubServer.java): the account server
 * (account.example) that the login SDK (com.qualelio.data.AccountParams / BindParams) calls.
 * /login?id=… answers {"user_id":…, "session":…}, the same user id for the same account every time.
 * /bind?account=…&udid=… binds a Weibo account to a device: status_code 0, 1118 when the account is
 * bound to another device, 1120 when the device is bound to another account.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class AccountHandler {
	private static final Map<String, Long> USER_IDS = new ConcurrentHashMap<String, Long>();
	private static final Map<String, String> DEVICE_OF_ACCOUNT = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> ACCOUNT_OF_DEVICE = new ConcurrentHashMap<String, String>();

	private AccountHandler() {
	}

	static void register() {
		StubServer.route("account.example", "/login", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String id = StubServer.params(exchange).get("id");
				if (id == null || id.isEmpty()) {
					StubServer.respond(exchange, 400, "{\"status_code\":1001,\"message\":\"missing id\"}");
					return;
				}
				long userId;
				synchronized (USER_IDS) {
					Long known = USER_IDS.get(id);
					userId = known != null ? known : 10001 + USER_IDS.size();
					USER_IDS.put(id, userId);
				}
				StubServer.log("account login " + id + " -> " + userId);
				StubServer.respond(exchange, 200, "{\"user_id\":" + userId + ",\"session\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}");
			}
		});
		StubServer.route("account.example", "/bind", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> p = StubServer.params(exchange);
				String account = p.get("account");
				String udid = p.get("udid");
				if (account == null || account.isEmpty() || udid == null || udid.isEmpty()) {
					StubServer.respond(exchange, 400, "{\"status_code\":1001,\"message\":\"missing account or udid\"}");
					return;
				}
				int status;
				synchronized (DEVICE_OF_ACCOUNT) {
					String device = DEVICE_OF_ACCOUNT.get(account);
					String bound = ACCOUNT_OF_DEVICE.get(udid);
					if (device != null && !device.equals(udid)) {
						status = 1118;
					} else if (bound != null && !bound.equals(account)) {
						status = 1120;
					} else {
						DEVICE_OF_ACCOUNT.put(account, udid);
						ACCOUNT_OF_DEVICE.put(udid, account);
						status = 0;
					}
				}
				StubServer.log("account bind " + account + " to " + udid + " -> " + status);
				StubServer.respond(exchange, 200, "{\"status_code\":" + status + "}");
			}
		});
	}
}

/*
 * Drives every payment channel and the product list end to end under Robolectric, against a local
 * HTTP server and bound payment services. Each test builds a payment or request object around a
 * Result and starts it, then pumps the main looper until exactly one callback arrives. The test
 * checks the numeric status and the Payment.getErrorMessage text for it. Server state lives in the
 * system class loader and is changed through server(), so cards added in one test stay for the
 * rest of the run.
 */
package com.qualelio.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.alipay.android.app.AlixPayService;
import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.yeepay.android.plugin.YeepayPlugin;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /**
     * Collects the answer of either a payment or a product request. onResponse goes through
     * onResult, so calls counts both kinds, and a product answer always leaves order null. status
     * starts at -1 so a missing callback cannot pass for success (0).
     */
    static class Result implements Payment.ResultHandler, ProductsRequest.ResponseHandler {
        int calls;
        int status = -1;
        Order order;
        List<Product> products;

        public void onResult(int status, Order order) {
            calls++;
            this.status = status;
            this.order = order;
        }

        public void onResponse(int status, List<Product> products) {
            onResult(status, null);
            this.products = products;
        }

        /**
         * Runs queued main-looper work every 10 ms for at most 15 s until a callback lands. It
         * then requires exactly one call, so a handler that fires twice also fails.
         */
        Result await() throws InterruptedException {
            long end = System.currentTimeMillis() + 15000;
            while (calls == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(1, calls);
            return this;
        }
    }

    private Activity activity;
    private final User user = new User("u1", "imole_android");

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The stand-in server runs outside Robolectric's class loader: call its own class there. */
    static void server(String type, String method, Object... args) throws Exception {
        // Invokes every public method with that name statically (null receiver), so overloads
        // sharing the name all run with the same arguments.
        for (Method m : ClassLoader.getSystemClassLoader().loadClass("stubserver." + type).getMethods()) {
            if (m.getName().equals(method)) {
                m.invoke(null, args);
            }
        }
    }

    static Product product(String id, double price) {
        Product p = new Product();
        p.setId(id);
        p.setPrice(price);
        return p;
    }

    @Test
    public void productListComesFromTheIapServer() throws Exception {
        Result r = new Result();
        // With id "1" the server answers five products. Product 1003 carries a name, price 30,
        // origin 32 and an items map keyed "258" holding base 300 and gift 30.
        new ProductsRequest(user, r).start("1");
        r.await();
        assertEquals(0, r.status);
        assertEquals(5, r.products.size());
        for (Product p : r.products) {
            if (p.getId().equals("1003")) {
                assertEquals("300贝壳", p.getName());
                assertEquals(30.0, p.getPrice(), 0);
                assertEquals(32.0, p.getOrigin(), 0);
                assertEquals("300", p.getItems().get("258").get("base"));
                assertEquals("30", p.getItems().get("258").get("gift"));
            }
        }
    }

    @Test
    public void productsRequestOnEmptyAndMalformedAnswers() throws Exception {
        final String[] answer = new String[1];
        // Routes the test host and path to a handler that replies 200 with whatever answer[0]
        // holds at request time, so each loop pass can change the reply.
        server("StubServer", "route", "wlad.61.com", "/iap_test/",
                (com.sun.net.httpserver.HttpHandler) exchange -> StubServer.respond(exchange, 200, answer[0]));
        ProductsRequest.enableTest(true);
        try {
            // An empty body gives 2. A JSON object or an array of malformed products gives 3. Only
            // a well-formed empty array gives 0 with an empty list, and every failure leaves
            // products null.
            String[] answers = { "", "{\"list\":[]}", "[{\"name\":\"x\"}]", "[]" };
            int[] expected = { 2, 3, 3, 0 };
            for (int i = 0; i < answers.length; i++) {
                answer[0] = answers[i];
                Result r = new Result();
                new ProductsRequest(user, r).start(null);
                assertEquals(answers[i], expected[i], r.await().status);
                assertEquals(answers[i], expected[i] == 0 ? 0 : -1, r.products == null ? -1 : r.products.size());
            }
        } finally {
            // Turns test mode off and registers IapHandler again, so later tests get the normal
            // product route back.
            ProductsRequest.enableTest(false);
            server("IapHandler", "register");
        }
    }

    private int meeCard(String number, String password, Product p) throws Exception {
        User u = new User("u1", "imole_android");
        u.number = number;
        u.password = password;
        Result r = new Result();
        new MeeCardPayment(activity, u, r).pay(p);
        r.await();
        // Even a rejected card payment gets an order with an id from the server.
        assertNotNull(r.order.id);
        return r.status;
    }

    @Test
    public void mimiCardPaymentsAndTheirCodes() throws Exception {
        // Unknown card gives +2. A card holding 5.0 against a price of 6 gives +3 (balance). With
        // product 9999 the same low card gives +6, so the product check wins over the balance
        // check. A card holding 10.0 succeeds with 0.
        assertEquals(Payment.MIMI_RESULT_INDEX + 2, meeCard("m-unknown", "pw", product("1001", 6)));
        assertEquals("卡号或密码错误", Payment.getErrorMessage(Payment.MIMI_RESULT_INDEX + 2));
        server("IapHandler", "addCard", "m-low", "pw", 5.0);
        assertEquals(Payment.MIMI_RESULT_INDEX + 3, meeCard("m-low", "pw", product("1001", 6)));
        assertEquals(Payment.MIMI_RESULT_INDEX + 6, meeCard("m-low", "pw", product("9999", 6)));
        server("IapHandler", "addCard", "m-full", "pw", 10.0);
        assertEquals(0, meeCard("m-full", "pw", product("1001", 6)));
    }

    @Test
    public void myCardPayments() throws Exception {
        User u = new User("u1", "imole_android");
        u.number = "c-unknown";
        u.password = "pw";
        Result r = new Result();
        new MyCardPayment(activity, u, r).pay(product("1001", 6));
        // Unlike the mimi card, a MyCard refusal comes back with no order at all.
        assertEquals(Payment.MYCARD_RESULT_INDEX + 1, r.await().status);
        assertNull(r.order);
        assertEquals("卡号或密码错误", Payment.getErrorMessage(r.status));

        server("IapHandler", "addCard", "c-50", "pw", 50.0);
        u.number = "c-50";
        r = new Result();
        new MyCardPayment(activity, u, r).pay(product("1001", 6));
        assertEquals(0, r.await().status);
        assertNotNull(r.order.id);
    }

    private void bindAlipay(IBinder binder) {
        // Robolectric hands this binder to any bindService aimed at the AlixPayService component,
        // so AlipayPayment talks to whatever binder the test chooses.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, AlixPayService.class), binder);
    }

    private Result alipay(String productId) throws Exception {
        Result r = new Result();
        new AlipayPayment(activity, user, r).pay(product(productId, 6));
        return r.await();
    }

    @Test
    public void alipayPaymentThroughTheAlipayService() throws Exception {
        // The service's own binder answers with the cancel code (+10). The order text carries
        // out_trade_no equal to the order id, and product 9999 fails with the generic status 1.
        bindAlipay(Robolectric.buildService(AlixPayService.class).create().get().onBind(new Intent(IAlixPay.class.getName())));
        Result r = alipay("1001");
        assertEquals(Payment.ALIPAY_RESULT_INDEX + 10, r.status);
        assertEquals("用户取消支付", Payment.getErrorMessage(r.status));
        assertEquals(r.order.id, r.order.toString().replaceAll(".*out_trade_no=\"([^\"]*)\".*", "$1"));
        assertEquals(1, alipay("9999").status);
    }

    @Test
    public void alipayCodeMapping() throws Exception {
        final String[] status = new String[1];
        bindAlipay(new IAlixPay.Stub() {
            public String Pay(String info) {
                // Builds a reply in the resultStatus={..};memo={};result={} form, so only the
                // status code changes between loop passes.
                return "resultStatus={" + status[0] + "};memo={};result={}";
            }

            public void registerCallback(IRemoteServiceCallback callback) {
            }

            public void unregisterCallback(IRemoteServiceCallback callback) {
            }
        });
        String[] codes = { "9000", "4000", "4006", "4010", "6000", "6002", "7000", "x" };
        // 9000 maps to success; 4000, 4006, 4010, 6000 and 6002 map to their own offsets. Both
        // 7000 and a non-numeric code fall back to the generic failure 1.
        int[] expected = { 0, Payment.ALIPAY_RESULT_INDEX + 1, Payment.ALIPAY_RESULT_INDEX + 7, Payment.ALIPAY_RESULT_INDEX + 8,
                Payment.ALIPAY_RESULT_INDEX + 9, Payment.ALIPAY_RESULT_INDEX + 11, 1, 1 };
        for (int i = 0; i < codes.length; i++) {
            status[0] = codes[i];
            assertEquals(codes[i], expected[i], alipay("1001").status);
        }
        assertEquals("重新绑定账户", Payment.getErrorMessage(Payment.ALIPAY_RESULT_INDEX + 8));
    }

    @Test
    public void yeepayPaymentThroughThePlugin() throws Exception {
        Result r = new Result();
        new YeepayPayment(activity, user, r).pay(product("1003", 30));
        ShadowActivity.IntentForResult started = null;
        long end = System.currentTimeMillis() + 15000;
        // The plugin activity is started only after the order comes back from the server, so the
        // looper is pumped until a started-for-result intent shows up, for up to 15 s.
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivityForResult();
            Thread.sleep(10);
        }
        // Price 30 is sent as a string with two decimals.
        assertEquals("30.00", started.intent.getStringExtra("amount"));
        ShadowActivity plugin = shadowOf(Robolectric.buildActivity(YeepayPlugin.class, started.intent).create().get());
        // The static onActivityResult hands the plugin's own result to the handler of the last
        // YeepayPayment built; here that gives code +14, an order id equal to the requestId, and a
        // single callback.
        YeepayPayment.onActivityResult(started.requestCode, plugin.getResultCode(), plugin.getResultIntent());
        assertEquals(Payment.YEEPAY_RESULT_INDEX + 14, r.status);
        assertEquals(started.intent.getStringExtra("requestId"), r.order.id);
        assertEquals(1, r.calls);
    }

    @Test
    public void yeepayCodeMapping() {
        Result r = new Result();
        // Building the payment without calling pay is enough to make r the target of the static
        // onActivityResult.
        new YeepayPayment(activity, user, r);
        String[] codes = { "101", "112", "124", "132", "141", "151", "161", "171", "999", "x" };
        // Nine codes map to offsets; the tenth, "x", has no entry and falls back to 1, as the
        // ternary below picks.
        int[] expected = { 1, 3, 7, 9, 10, 11, 12, 13, 14 };
        for (int i = 0; i < codes.length; i++) {
            YeepayPayment.onActivityResult(YeepayPayment.ACTIVITY_REQUEST_ID, 0, new Intent().putExtra("returnCode", codes[i]));
            assertEquals(codes[i], i < expected.length ? Payment.YEEPAY_RESULT_INDEX + expected[i] : 1, r.status);
        }
        // Return code "0" counts as success only when requestId and amount are present, and a null
        // intent is a failure.
        YeepayPayment.onActivityResult(YeepayPayment.ACTIVITY_REQUEST_ID, 0, new Intent().putExtra("returnCode", "0"));
        assertEquals(1, r.status);
        YeepayPayment.onActivityResult(YeepayPayment.ACTIVITY_REQUEST_ID, 0,
                new Intent().putExtra("returnCode", "0").putExtra("requestId", "T1").putExtra("amount", "6.00"));
        assertEquals(0, r.status);
        YeepayPayment.onActivityResult(YeepayPayment.ACTIVITY_REQUEST_ID, 0, null);
        assertEquals(1, r.status);
        assertEquals("订单验证失败", Payment.getErrorMessage(Payment.YEEPAY_RESULT_INDEX + 13));
    }

    @Test
    public void errorMessageTables() {
        assertEquals("支付成功", Payment.getErrorMessage(0));
        assertEquals("网络异常", Payment.getErrorMessage(2));
        // Codes with no table entry, negative ones included, give the same fallback text as code
        // 5.
        assertEquals("未知错误", Payment.getErrorMessage(5));
        assertEquals("未知错误", Payment.getErrorMessage(-1));
        assertEquals("系统异常", Payment.getErrorMessage(Payment.MIMI_RESULT_INDEX + 6));
        assertEquals("未知错误", Payment.getErrorMessage(Payment.ALIPAY_RESULT_INDEX + 12));
        assertEquals("请求失败", Payment.getErrorMessage(Payment.MYCARD_RESULT_INDEX + 2));
        // The message for MYCARD_RESULT_INDEX + 1 is read from this static field, so setting it
        // changes what getErrorMessage returns for that code.
        MyCardPayment.sErrorMsg = "点数不足";
        assertEquals("点数不足", Payment.getErrorMessage(Payment.MYCARD_RESULT_INDEX + 1));
        // ProductsRequest keeps its own table, with entries 0 to 3 and the same fallback beyond
        // them.
        assertEquals("请求成功", ProductsRequest.getErrorMessage(0));
        assertEquals("系统异常", ProductsRequest.getErrorMessage(3));
        assertEquals("未知错误", ProductsRequest.getErrorMessage(4));
        assertEquals("未知错误", ProductsRequest.getErrorMessage(-1));
    }

    @Test
    public void orderSetGetAndToString() {
        Order o = new Order();
        o.set("name", "贝壳");
        o.set("time", "20240101");
        // A price that does not parse is stored as 0f, and an empty key is dropped.
        o.set("price", "not a float");
        o.set("", "ignored");
        assertEquals("贝壳", o.get("name"));
        assertEquals("20240101", o.get("time"));
        assertEquals(0f, o.get("price"));
        assertNull(o.get("nothing"));
        assertNull(new Order().get("nothing"));
        // toString prints the five fixed fields first, then ", " and any extra keys such as time;
        // an Order built from a string prints that string unchanged.
        assertEquals("Id:[null], Name:[贝壳], Brief:[null], Amount:[null], Seller:[null], , time:[20240101]", o.toString());
        assertEquals("partner=\"1\"", new Order("partner=\"1\"").toString());
    }
}

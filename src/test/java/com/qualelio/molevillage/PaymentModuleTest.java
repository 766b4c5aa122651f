/*
 * Drives PaymentModule inside the running game. A product-list request must reach the engine
 * natives, which print each product on System.out. A purchase opens the pay dialog, whose card
 * channel submits a trade and reports the result to the engine. Lists are also fed straight to
 * responseHandler to check which products are passed on, how isPayByUnit changes the choice, and
 * that a failed list is requested again after a delay. Every check reads ShellTest's captured
 * output through awaitOutput.
 */
package com.qualelio.molevillage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.qualelio.android.pay.Product;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class PaymentModuleTest extends ShellTest {

	@Test
	public void productListReachesTheEngineAndAPurchaseEndsInItsResult() throws Exception {
		PaymentModule.requestProductList();
		// The engine's count line comes first. Product 1001's line is then awaited in full, and
		// 1003 is expected to be printed in the same snapshot.
		awaitOutput("[engine] nativeOnProductDataChanged(5 products)");
		String out = awaitOutput("product id=1001 actualPrice=6.00 originPrice=6.00 baseShellCount=60 giftShellCount=0");
		// 1003 has both a discount and a gift: actual 30.00 below origin 32.00, and 300 base plus
		// 30 gift shells.
		assertTrue(out.contains("product id=1003 actualPrice=30.00 originPrice=32.00 baseShellCount=300 giftShellCount=30"));

		PaymentModule.buyProduct(1002);
		idle();
		Dialog pay = ShadowDialog.getLatestDialog();
		ViewGroup channels = (ViewGroup) pay.findViewById(SystemInfo.getId("pay_content_channel_layout"));
		// Channels are rows of a list. Only the row whose button text matches the card channel's
		// string resource is clicked.
		for (int i = 0; i < channels.getChildCount(); i++) {
			Button channel = (Button) channels.getChildAt(i).findViewById(SystemInfo.getId("pay_channel_list_item_button"));
			if (channel.getText().toString().equals(AndroidControl.getStringValue("pay_channel_mimi_card_title"))) {
				channel.performClick();
			}
		}
		((EditText) pay.findViewById(SystemInfo.getId("pay_content_input_number_view"))).setText("88880001");
		((EditText) pay.findViewById(SystemInfo.getId("pay_content_input_password_view"))).setText("123456");
		pay.findViewById(SystemInfo.getId("pay_content_input_button")).performClick();
		// the stand-in server knows no such card: unpaid, with the trade's id
		out = awaitOutput("result=65538 message=卡号或密码错误)");
		assertTrue(out.contains("[engine] nativeOnPaymentResult(id=T"));
		// Once the result is in, the pay dialog must no longer be showing.
		assertFalse(pay.isShowing());
	}

	@Test
	public void unknownProductOnlyLogs() {
		PaymentModule.buyProduct(4242);
		idle();
		// An unknown id opens no dialog and only writes a log line under the molevillage tag.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(ShadowLog.getLogsForTag("molevillage").get(0).msg.contains("Product 4242 not exists"));
	}

	/**
	 * Builds a Product with a single item key mapped to its base and gift counts. A null count is
	 * dropped from the map, so the item can lack that key. Price 1.5 and origin 2 are printed as
	 * 1.50 and 2.00.
	 */
	private static Product product(String id, String item, String base, String gift) {
		Map<String, String> counts = new HashMap<String, String>();
		counts.put("base", base);
		counts.put("gift", gift);
		// Removes one null-valued entry. In these calls at most one of the two counts is null.
		counts.values().remove(null);
		Map<String, Map<String, String>> items = new HashMap<String, Map<String, String>>();
		items.put(item, counts);
		Product product = new Product();
		product.setId(id);
		product.setPrice(1.5);
		product.setOrigin(2);
		product.setItems(items);
		return product;
	}

	@Test
	public void onlyShellProductsGoToTheEngineAndAFailedListIsAskedAgain() throws Exception {
		PaymentModule module = PaymentModule.getInstance();
		// Only one of the three is expected to pass, product 11, whose missing gift prints as 0.
		// Product 12 uses item 301, and product 13 has no base count.
		module.responseHandler.onResponse(0, Arrays.asList(product("11", "258", "5", null),
				product("12", "301", "1", "1"), product("13", "258", null, "9")));
		String out = awaitOutput("product id=11 actualPrice=1.50 originPrice=2.00 baseShellCount=5 giftShellCount=0");
		assertTrue(out.contains("nativeOnProductDataChanged(1 products)"));

		clearOutput();
		// isPayByUnit is set only around this one call and reset right after, so later code sees
		// false. With it set, 14 is the single product passed on instead of 11.
		PaymentModule.isPayByUnit = true;
		module.responseHandler.onResponse(0, Arrays.asList(product("14", "258", "7", "1"), product("11", "258", "5", null)));
		PaymentModule.isPayByUnit = false;
		out = awaitOutput("product id=14 actualPrice=1.50 originPrice=2.00 baseShellCount=7 giftShellCount=1");
		assertTrue(out.contains("nativeOnProductDataChanged(1 products)"));

		clearOutput();
		// A non-zero code with no list is a failure. After 60 seconds of main-looper time the
		// module asks again, and the full five-product list reaches the engine.
		module.responseHandler.onResponse(2, null);
		// idleFor moves the sandbox clock forward, so the 60-second wait costs no real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		awaitOutput("[engine] nativeOnProductDataChanged(5 products)");
	}
}

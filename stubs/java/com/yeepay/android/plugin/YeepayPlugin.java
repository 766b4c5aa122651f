/*
 * Stand-in for the Yeepay payment plugin activity. It checks the order extras the way the plugin
 * reports them (101 no parameters, 111 no customer number, 121 no amount, 122 zero amount,
 * 131 no product name, 141 no request id, 161 no time, 171 no hmac) and returns returnCode,
 * requestId and amount. Billing stand-in: a valid order comes back unpaid (returnCode 1); only a
 * test's own setPaid(true) makes it come back paid (returnCode 0).
 */
package com.yeepay.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class YeepayPlugin extends Activity {

	private static boolean sPaid = false;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle in = getIntent().getExtras();
		String code;
		if (in == null) {
			code = "101";
		} else if (TextUtils.isEmpty(in.getString("customerNumber"))) {
			code = "111";
		} else if (TextUtils.isEmpty(in.getString("amount"))) {
			code = "121";
		} else if (!in.getString("amount").matches(".*[1-9].*")) {
			code = "122";
		} else if (TextUtils.isEmpty(in.getString("productName"))) {
			code = "131";
		} else if (TextUtils.isEmpty(in.getString("requestId"))) {
			code = "141";
		} else if (TextUtils.isEmpty(in.getString("time"))) {
			code = "161";
		} else if (TextUtils.isEmpty(in.getString("hmac"))) {
			code = "171";
		} else {
			code = sPaid ? "0" : "1";
		}
		Intent result = new Intent();
		result.putExtra("returnCode", code);
		if (in != null) {
			result.putExtra("requestId", in.getString("requestId"));
			result.putExtra("amount", in.getString("amount"));
		}
		setResult("0".equals(code) ? RESULT_OK : RESULT_CANCELED, result);
		finish();
	}
}

/*
 * Stand-in for the Sina and Tencent Weibo OAuth 2.0 sign-in pages that Weibo.authorize and
 * TencentWeibo.authorize show: a plain dialog asks for an account name; OK completes with a token
 * for that name, Cancel calls onCancel. Tokens read "<plat>.<hex of the UTF-8 name>.<nonce>", so the
 * stand-in server (stubserver.WeiboHandler.account) tells the account from the token.
 */
package com.weibo.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class SignIn {
	static final String EXPIRES_IN = "86400";

	private SignIn() {
	}

	static void ask(Context context, final String plat, final WeiboAuthListener listener) {
		final EditText name = new EditText(context);
		name.setHint("账号名");
		// Unlike the SDK's web sign-in, which can also report onError or onWeiboException, this
		// dialog ends only through OK or Cancel, since back does not close it.
		new AlertDialog.Builder(context).setTitle("sina".equals(plat) ? "新浪微博登录" : "腾讯微博登录")
				.setView(name).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onComplete(values(plat, name.getText().toString().trim()));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel();
					}
				}).show();
	}

	/** Sina: access_token, expires_in, uid; Tencent: access_token, expires_in, openid, nick. */
	static Bundle values(String plat, String name) {
		Bundle values = new Bundle();
		values.putString("access_token", plat + "." + hex(name.getBytes(StandardCharsets.UTF_8)) + "." + Long.toHexString(System.nanoTime()));
		values.putString("expires_in", EXPIRES_IN);
		if ("sina".equals(plat)) {
			values.putString("uid", Long.toString(1000000000L + (name.hashCode() & 0x7fffffffL)));
		} else {
			try {
				values.putString("openid", hex(MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8))).toUpperCase());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			values.putString("nick", name);
		}
		return values;
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}

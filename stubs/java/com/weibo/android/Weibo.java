/* Stand-in for the Sina Weibo Android SDK's entry point (com.weibo.android.Weibo): sign-in through SignIn. */
package com.weibo.android;

import android.content.Context;

public class Weibo {
	private static final Weibo INSTANCE = new Weibo();

	/**
	 * Ignores both arguments, which the SDK keeps.
	 */
	public static Weibo getInstance(String appKey, String redirectUrl) {
		return INSTANCE;
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		SignIn.ask(context, "sina", listener);
	}
}

/* Stand-in for the Tencent Weibo Android SDK's entry point (com.weibo.android.TencentWeibo): sign-in through SignIn. */
package com.weibo.android;

import android.content.Context;

public class TencentWeibo {
	private static final TencentWeibo INSTANCE = new TencentWeibo();

	public static TencentWeibo getInstance(String appKey, String redirectUrl) {
		return INSTANCE;
	}

	public void authorize(Context context, WeiboAuthListener listener) {
		SignIn.ask(context, "tencent", listener);
	}
}

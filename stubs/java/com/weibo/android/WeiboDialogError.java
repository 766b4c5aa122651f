/* Stand-in for the Weibo Android SDK's authorization page error (com.weibo.android.WeiboDialogError). */
package com.weibo.android;

public class WeiboDialogError extends Throwable {
	public WeiboDialogError(String message) {
		super(message);
	}
}

/* Stand-in for the Weibo Android SDK's API error (com.weibo.android.WeiboException). */
package com.weibo.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}

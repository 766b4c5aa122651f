/*
 * Robolectric shadow for WebView that adds postUrl recording to ShadowWebView. Each call
 * overwrites both fields, storing the body array reference as given, and loads nothing.
 */
package com.qualelio.android.feedback;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** ShadowWebView records loadUrl but not postUrl: this one also keeps the last POST. */
@Implements(WebView.class)
public class PostRecordingShadowWebView extends ShadowWebView {
	public String postedUrl;
	public byte[] postedData;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
	}
}

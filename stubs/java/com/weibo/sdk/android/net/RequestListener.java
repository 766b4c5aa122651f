/* Stand-in for the Weibo Android SDK's request callback (com.weibo.sdk.android.net.RequestListener). */
package com.weibo.sdk.android.net;

import com.weibo.android.WeiboException;

import java.io.IOException;

public interface RequestListener {
	void onComplete(String response);

	void onIOException(IOException e);

	void onError(WeiboException e);
}

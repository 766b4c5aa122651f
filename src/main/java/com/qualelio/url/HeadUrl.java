/*
 * Fetches the current user's avatar address and reports it once, on the UI thread. getHeadUrl
 * checks ClassStore.accessToken's plat and starts a UserInfo request with this object as listener.
 * The callbacks pick the field by plat and pass it to answer. answer sends onComplete for a
 * non-empty address and onErro otherwise.
 */
package com.qualelio.url;

import android.app.Activity;
import android.content.Context;

import com.qualelio.common.CommonJson;
import com.qualelio.data.ClassStore;
import com.qualelio.outInterface.HeadUrlRedirectListener;
import com.weibo.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * 获取当前微博用户的头像地址(新浪 profile_image_url,腾讯 data.head);没有时回调 onErro()
 */
public class HeadUrl implements RequestListener {
	private Context context;
	private HeadUrlRedirectListener redirectListener;

	public HeadUrl(Context context, HeadUrlRedirectListener redirectListener) {
		this.context = context;
		this.redirectListener = redirectListener;
	}

	public void getHeadUrl() {
		// With no token, or any plat other than sina or tencent, onErro is reported at once on the
		// calling thread and no request is made.
		if (ClassStore.accessToken != null && ("sina".equals(ClassStore.accessToken.getPlat()) || "tencent".equals(ClassStore.accessToken.getPlat()))) {
			new UserInfo(this, context).getUserInfo();
		} else {
			redirectListener.onErro();
		}
	}

	@Override
	public void onComplete(String response) {
		// For the tencent plat, head sits inside the data object, so data is extracted first and
		// then parsed a second time.
		String url = "sina".equals(ClassStore.accessToken.getPlat()) ? CommonJson.doJson(response, "profile_image_url")
				: CommonJson.doJson(CommonJson.doJson(response, "data"), "head");
		answer(url);
	}

	@Override
	public void onIOException(IOException e) {
		// Failures become the empty address, so answer sends onErro.
		answer("");
	}

	@Override
	public void onError(WeiboException e) {
		answer("");
	}

	/**
	 * context must be an Activity, or the cast throws ClassCastException.
	 */
	private void answer(final String url) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ("".equals(url)) {
					redirectListener.onErro();
				} else {
					redirectListener.onComplete(url);
				}
			}
		});
	}
}

/*
 * Issues one asynchronous GET chosen by ClassStore.accessToken's plat. For sina it sends the token
 * and uid as parameters; for tencent it sends the parameters TencentShare.oauthParams builds.
 * Callers receive the reply through their RequestListener and post to the UI thread themselves, as
 * HeadUrl and SinaNick do.
 */
package com.qualelio.url;

import android.content.Context;

import com.qualelio.data.ClassStore;
import com.qualelio.login.TencentShare;
import com.weibo.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

/**
 * 按 ClassStore.accessToken 的平台获取微博用户信息,结果交给listener(在后台线程上)
 */
public class UserInfo {
	private RequestListener listener;
	private Context context;

	public UserInfo(RequestListener listener, Context context) {
		this.listener = listener;
		this.context = context;
	}

	public void getUserInfo() {
		WeiboParameters params = new WeiboParameters();
		// accessToken must be non-null; a null token throws NullPointerException here.
		if ("sina".equals(ClassStore.accessToken.getPlat())) {
			params.add("access_token", ClassStore.accessToken.getToken());
			params.add("uid", ClassStore.accessToken.getUid());
			AsyncWeiboRunner.request("https://api.weibo.com/2/users/show.json", params, "GET", listener);
		} else if ("tencent".equals(ClassStore.accessToken.getPlat())) {
			AsyncWeiboRunner.request("https://open.t.qq.com/api/user/info", TencentShare.oauthParams(context), "GET", listener);
		}
	}
}

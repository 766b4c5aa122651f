package com.qualelio.url;

import android.content.Context;

import com.qualelio.common.CommonUtil;
import com.qualelio.data.ClassStore;
import com.qualelio.outInterface.LoginParams;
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
		if ("sina".equals(ClassStore.accessToken.getPlat())) {
			params.add("access_token", ClassStore.accessToken.getToken());
			params.add("uid", ClassStore.accessToken.getUid());
			AsyncWeiboRunner.request("https://api.weibo.com/2/users/show.json", params, "GET", listener);
		} else if ("tencent".equals(ClassStore.accessToken.getPlat())) {
			params.add("oauth_consumer_key", LoginParams.tencentAppKey);
			params.add("access_token", ClassStore.accessToken.getToken());
			params.add("openid", ClassStore.accessToken.getUid());
			params.add("clientip", new CommonUtil(context).fetchIP());
			params.add("oauth_version", "2.a");
			params.add("format", "json");
			params.add("scope", "all");
			AsyncWeiboRunner.request("https://open.t.qq.com/api/user/info", params, "GET", listener);
		}
	}
}

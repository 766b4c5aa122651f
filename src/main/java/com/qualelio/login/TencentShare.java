/*
 * Sends Tencent Weibo API calls asynchronously, each starting from the shared OAuth parameters and
 * adding its own fields; results arrive only through the given listener.
 */
package com.qualelio.login;

import android.content.Context;

import com.qualelio.common.CommonUtil;
import com.qualelio.data.ClassStore;
import com.qualelio.outInterface.LoginParams;
import com.weibo.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

/**
 * 腾讯微博:发表文字微博,获取听众列表
 */
public class TencentShare {
	private Context context;

	public TencentShare(Context context) {
		this.context = context;
	}

	/** 发表一条微博(t/add) */
	public void tencentUpdate(String content, String lat, String lon, RequestListener listener) {
		WeiboParameters params = oauthParams(context);
		params.add("content", content);
		// The lon argument fills jing and lat fills wei, the reverse of their order in the
		// signature.
		params.add("jing", lon);
		params.add("wei", lat);
		params.add("syncflag", "");
		AsyncWeiboRunner.request("https://open.t.qq.com/api/t/add", params, "POST", listener);
	}

	/** 从startIndex起的一页听众,每页12个(friends/fanslist_s) */
	public void fanslistS(RequestListener listener, String startIndex) {
		WeiboParameters params = oauthParams(context);
		params.add("reqnum", "12");
		params.add("startindex", startIndex);
		AsyncWeiboRunner.request("https://open.t.qq.com/api/friends/fanslist_s", params, "GET", listener);
	}

	/** 腾讯微博OAuth2.0的公共参数 */
	public static WeiboParameters oauthParams(Context context) {
		WeiboParameters params = new WeiboParameters();
		params.add("oauth_consumer_key", LoginParams.tencentAppKey);
		// ClassStore.accessToken must be set before any call here, or this line throws a
		// NullPointerException.
		params.add("access_token", ClassStore.accessToken.getToken());
		params.add("openid", ClassStore.accessToken.getUid());
		// fetchIP returns an empty string when no IPv4 address is found, and that value is sent as
		// is.
		params.add("clientip", new CommonUtil(context).fetchIP());
		params.add("oauth_version", "2.a");
		params.add("format", "json");
		params.add("scope", "all");
		return params;
	}
}

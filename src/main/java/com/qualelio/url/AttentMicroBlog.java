/*
 * Follows the app's configured account on the platform that the stored access token belongs to.
 * The request is an asynchronous POST through AsyncWeiboRunner, with this instance as listener.
 * The callbacks ignore every result, so the caller gets no report of success or failure.
 */
package com.qualelio.url;

import com.qualelio.common.CommonUtil;
import com.qualelio.data.ClassStore;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.LoginParams;
import com.weibo.android.WeiboException;
import com.weibo.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class AttentMicroBlog implements RequestListener{
	public void doAttent() {
		WeiboParameters params = new WeiboParameters();
		// The platform tag picks the endpoint and parameter set; for any value other than "sina"
		// or "tencent", no request is sent.
		if("sina".equals(ClassStore.accessToken.getPlat())) {
			params.add("access_token", ClassStore.accessToken.getToken());
			params.add("screen_name",LoginParams.sinaMicroBlog);
			
			AsyncWeiboRunner.request("https://api.weibo.com/2/friendships/create.json", params, "POST", this);
		} else 
		if("tencent".equals(ClassStore.accessToken.getPlat())) {
			params.add("oauth_consumer_key",LoginParams.tencentAppKey);
			params.add("access_token",ClassStore.accessToken.getToken());
			params.add("openid",ClassStore.accessToken.getUid());
			params.add("clientip", new CommonUtil(LoginModule.context).fetchIP());
			params.add("oauth_version", "2.a");
			params.add("format","json");
			params.add("scope", "all");
			// Tencent names the account to follow with "name", while the Sina branch uses
			// "screen_name".
			params.add("name",LoginParams.tencentMicroBlog);
			
			AsyncWeiboRunner.request("https://open.t.qq.com/api/friends/add", params, "POST", this);
		}
		

	}
	@Override
	public void onComplete(String response) {
		
	}
	@Override
	public void onIOException(IOException e) {
		
	}
	@Override
	public void onError(WeiboException e) {
		
	}
}

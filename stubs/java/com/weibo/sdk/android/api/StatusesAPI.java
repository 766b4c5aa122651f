/* Stand-in for the Sina Weibo Android SDK's statuses API (com.weibo.sdk.android.api.StatusesAPI): statuses/update and statuses/upload. */
package com.weibo.sdk.android.api;

import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/** Posts a text status; lat/lon are sent when given. */
	public void update(String content, String lat, String lon, RequestListener listener) {
		AsyncWeiboRunner.request("https://api.weibo.com/2/statuses/update.json", params(content, lat, lon), "POST", listener);
	}

	/** Posts a status with the picture at file. */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		WeiboParameters params = params(content, lat, lon);
		params.add("pic", file);
		AsyncWeiboRunner.request("https://api.weibo.com/2/statuses/upload.json", params, "POST", listener);
	}

	private WeiboParameters params(String content, String lat, String lon) {
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", token.getToken());
		params.add("status", content);
		if (lat != null && lat.length() > 0) {
			params.add("lat", lat);
		}
		if (lon != null && lon.length() > 0) {
			params.add("long", lon);
		}
		return params;
	}
}

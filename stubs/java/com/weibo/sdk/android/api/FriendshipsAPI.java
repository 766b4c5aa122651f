/* Stand-in for the Sina Weibo Android SDK's friendships API (com.weibo.sdk.android.api.FriendshipsAPI): friendships/followers. */
package com.weibo.sdk.android.api;

import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.WeiboParameters;
import com.weibo.sdk.android.net.AsyncWeiboRunner;
import com.weibo.sdk.android.net.RequestListener;

public class FriendshipsAPI {
	private final Oauth2AccessToken token;

	public FriendshipsAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/** One page of uid's followers: count users from cursor. */
	public void followers(String uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.add("access_token", token.getToken());
		params.add("uid", uid);
		params.add("count", String.valueOf(count));
		params.add("cursor", String.valueOf(cursor));
		params.add("trim_status", trimStatus ? "1" : "0");
		AsyncWeiboRunner.request("https://api.weibo.com/2/friendships/followers.json", params, "GET", listener);
	}
}

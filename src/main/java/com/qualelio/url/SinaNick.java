/*
 * Tests a saved token by requesting the user's profile, then chains on from the result. On success
 * the screen_name goes to SinaUserId.fetchUserid. An error_code, an IO failure or a WeiboException
 * starts the authorize dialog instead. Every callback first hops to the UI thread, so both the
 * next step and the dialog start there; context must therefore be an Activity.
 */
package com.qualelio.url;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.qualelio.common.CommonJson;
import com.qualelio.loginListener.SinaAuthDialogListener;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.LoginParams;
import com.weibo.android.Weibo;
import com.weibo.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/**
 * 用已保存的新浪令牌获取昵称,再获取userid。令牌被拒或请求失败时重新授权。
 */
public class SinaNick implements RequestListener {
	private Context context;
	private RelativeLayout relativeLayout;

	public SinaNick(Context context, RelativeLayout relativeLayout) {
		this.context = context;
		this.relativeLayout = relativeLayout;
	}

	public void fetchNick() {
		// UserInfo reads ClassStore.accessToken's plat, so that token must be set before
		// fetchNick, or getUserInfo throws NullPointerException.
		UserInfo userInfo = new UserInfo(this, context);
		userInfo.getUserInfo();
	}

	@Override
	public void onComplete(final String response) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any non-empty error_code means the server refused the request even though it
				// completed, so authorization starts over.
				if (!"".equals(CommonJson.doJson(response, "error_code"))) {
					authorize();
				} else {
					String nick = CommonJson.doJson(response, "screen_name");
					// The nick is passed on together with the same context and layout.
					SinaUserId sinaUserId = new SinaUserId(context, relativeLayout, nick);
					sinaUserId.fetchUserid();
				}
			}
		});
	}

	@Override
	public void onIOException(IOException e) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				authorize();
			}
		});
	}

	@Override
	public void onError(WeiboException e) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				authorize();
			}
		});
	}

	private void authorize() {
		// Uses the configured app key and redirect address. The dialog listener gets the same
		// layout and LoginModule.loginFile for the steps after authorization.
		Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl);
		weibo.authorize(context, new SinaAuthDialogListener(context, relativeLayout, LoginModule.loginFile));
	}
}

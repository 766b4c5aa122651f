/*
 * Handles the Weibo authorization result before sharing with friends. On success it builds an
 * Oauth2AccessToken, publishes it through ClassStore.accessToken and saves it under the Sina share
 * entry. It then opens a FriendsLinksPage with the stored content and redirect listener. The
 * failure callbacks only show toasts.
 */
package com.qualelio.loginListener;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.WeiboRedirectListener;
import com.qualelio.view.FriendsLinksPage;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.WeiboAuthListener;
import com.weibo.android.WeiboDialogError;
import com.weibo.android.WeiboException;

/**
 * 授权后将获取的参数信息，写入到本地。
 * 
 */
public class LocalShareToFriendsDialogListener implements WeiboAuthListener {
	/**
	 * 上下文对象
	 */
	private Activity activity;
	/**
	 * 分享默认语
	 */
	private String mContent = "";
	/**
	 * 重定向接口
	 */
	public WeiboRedirectListener redirectListener;// 监听接口

	/**
	 * @param activity 上下文对象
	 * @param content 分享默认语
	 * @param redirectListener 重定向接口
	 */
	public LocalShareToFriendsDialogListener(Activity activity, String content,
			WeiboRedirectListener redirectListener) {
		this.activity = activity;
		this.mContent = content;
		this.redirectListener = redirectListener;
	}

	/**
	 * Unlike the other share listeners, it creates its own LoginFile from the activity instead of
	 * receiving one. The token still goes to the same addLocalShareSina entry.
	 */
	public void onComplete(Bundle values) {
		String access_token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String uid = values.getString("uid");
		Oauth2AccessToken accessToken = new Oauth2AccessToken(access_token,
				expires_in, uid);
		ClassStore.accessToken = accessToken;
		// The expiry is boxed into a Long here only to pass it on to the file.
		Long date = accessToken.getExpiresTime();
		LoginFile loginFile = new LoginFile(activity);
		loginFile.addLocalShareSina(access_token, date);
		FriendsLinksPage shareToFriendsPage = new FriendsLinksPage(activity,
				mContent, redirectListener);
		shareToFriendsPage.show();
	}

	/**
	 * Error, cancel and exception paths save nothing and open no page; they only show a toast.
	 */
	public void onError(WeiboDialogError e) {
		Toast.makeText(activity.getApplicationContext(), "授权异常",
				Toast.LENGTH_LONG).show();
	}

	public void onCancel() {
		Toast.makeText(activity.getApplicationContext(), "取消授权",
				Toast.LENGTH_SHORT).show();
	}

	public void onWeiboException(WeiboException e) {
		Toast.makeText(activity.getApplicationContext(), "授权异常",
				Toast.LENGTH_LONG).show();
	}
}

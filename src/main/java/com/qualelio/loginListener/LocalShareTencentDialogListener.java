/*
 * Handles the Tencent authorization result before sharing, following the same steps as the Sina
 * share listener. It builds an Oauth2AccessToken from the returned fields and stores it in the
 * static ClassStore.accessToken. It then saves the token and its expiry under the Tencent entry of
 * LoginFile and opens a TencentSharePage with the constructor's content, picture path and layout.
 * The failure callbacks only show toasts, and two of them append the error message.
 */
package com.qualelio.loginListener;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.WeiboRedirectListener;
import com.qualelio.view.TencentSharePage;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.WeiboAuthListener;
import com.weibo.android.WeiboDialogError;
import com.weibo.android.WeiboException;

/**
 * 授权后将获取的参数信息，写入到本地。
 *
 */
public class LocalShareTencentDialogListener implements WeiboAuthListener {
	/**
	 * 上下文对象
	 */
	private Context context;
	/**
	 * 本地文件处理对象
	 */
	private LoginFile loginFile;
	/**
	 * 图片路径
	 */
	private String mPicPath = "";
	/**
	 * 分享默认语
	 */
	private String mContent = "";
	/**
	 * 主页面
	 */
	private RelativeLayout relativeLayout;
	/**
	 * 重定向接口
	 */
	public WeiboRedirectListener redirectListener;// 监听接口
	
	/**
	 * @param context 上下文对象
	 * @param redirectListener 重定向监听接口
	 * @param relativeLayout 主页面
	 * @param loginFile 本地文件对象
	 * @param mContent 分享默认语
	 * @param mPicPath 图片路径
	 */
	public LocalShareTencentDialogListener(Context context,
			WeiboRedirectListener redirectListener, RelativeLayout relativeLayout,
			LoginFile loginFile, String mContent, String mPicPath) {
		this.context = context;
		this.relativeLayout = relativeLayout;
		this.loginFile = loginFile;
		this.mContent = mContent;
		this.mPicPath = mPicPath;
		this.redirectListener = redirectListener;
	}
	
	public void onComplete(Bundle values) {
		String access_token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		// The user-id slot of the token is filled from "openid", whereas the Sina listeners read
		// "uid".
		String uid = values.getString("openid");
		Oauth2AccessToken accessToken=new Oauth2AccessToken(access_token,expires_in,uid);
		ClassStore.accessToken = accessToken;
		// Saved through addLocalShareTencent, so it does not overwrite the Sina share entry.
		loginFile.addLocalShareTencent(access_token, accessToken.getExpiresTime());
		TencentSharePage sharePage = new TencentSharePage(context,redirectListener, relativeLayout, mContent, mPicPath);
		sharePage.showSharePage();
	}

	/**
	 * The message is joined by string concatenation, so a null message shows up as the text "null"
	 * after the prefix.
	 */
	public void onError(WeiboDialogError e) {
		Toast.makeText(context.getApplicationContext(), "授权异常"+e.getMessage(), Toast.LENGTH_LONG)
				.show();
	}

	public void onCancel() {
		Toast.makeText(context.getApplicationContext(), "取消授权",
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same toast as onError, including the appended message.
	 */
	public void onWeiboException(WeiboException e) {
		Toast.makeText(context.getApplicationContext(), "授权异常"+e.getMessage(),
				Toast.LENGTH_LONG).show();
	}
}

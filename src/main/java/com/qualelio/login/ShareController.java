/*
 * Routes a share request by platform: with a valid token it opens the matching share page,
 * otherwise it starts that platform's authorization with a listener that carries the share
 * content. The constructor captures the content, picture path and layout that every branch passes
 * on.
 */
package com.qualelio.login;

import android.content.Context;
import android.widget.RelativeLayout;

import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.loginListener.LocalShareSinaDialogListener;
import com.qualelio.loginListener.LocalShareTencentDialogListener;
import com.qualelio.loginListener.SinaShareAuthDialogListener;
import com.qualelio.outInterface.LoginParams;
import com.qualelio.outInterface.WeiboRedirectListener;
import com.qualelio.view.SharePage;
import com.qualelio.view.TencentSharePage;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.TencentWeibo;
import com.weibo.android.Weibo;

/**
 * 按平台打开分享页;令牌无效时先授权
 */
public class ShareController {
	private Context context;
	private WeiboRedirectListener redirectListener;
	private RelativeLayout layout;
	private String content;
	private String picPath;
	private LoginFile loginFile;

	public ShareController(Context context, WeiboRedirectListener redirectListener, RelativeLayout layout, String content,
			String picPath) {
		this.context = context;
		this.redirectListener = redirectListener;
		this.layout = layout;
		this.content = content;
		this.picPath = picPath;
		loginFile = new LoginFile(context);
	}

	/**
	 * @param plat sina,tencent,local
	 */
	public void shareControl(String plat) {
		// Computed once from the shared token, so the sina and tencent branches both test the same
		// token, whichever platform issued it.
		boolean valid = ClassStore.accessToken != null && ClassStore.accessToken.isSessionValid();
		// Matching is exact and case-sensitive; any other plat value does nothing.
		if ("sina".equals(plat)) {
			if (valid) {
				new SharePage(context, redirectListener, layout, content, picPath).showSharePage();
			} else {
				Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl).authorize(context,
						new SinaShareAuthDialogListener(context, layout, loginFile));
			}
		} else if ("tencent".equals(plat)) {
			if (valid) {
				new TencentSharePage(context, redirectListener, layout, content, picPath).showSharePage();
			} else {
				TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl).authorize(context,
						new LocalShareTencentDialogListener(context, redirectListener, layout, loginFile, content, picPath));
			}
		} else if ("local".equals(plat)) {
			// 本地账号用单独保存的新浪分享令牌
			Oauth2AccessToken token = new Oauth2AccessToken(loginFile.getLocalShareSinaToken(), "0", "");
			token.setExpiresTime(loginFile.getLocalShareSinaExpiresTime());
			if (token.isSessionValid()) {
				// A valid local token becomes the shared token, so later sina or tencent checks
				// see it too.
				ClassStore.accessToken = token;
				new SharePage(context, redirectListener, layout, content, picPath).showSharePage();
			} else {
				Weibo.getInstance(LoginParams.sinaAppKey, LoginParams.sinaRedirectUrl).authorize(context,
						new LocalShareSinaDialogListener(context, redirectListener, layout, loginFile, content, picPath));
			}
		}
	}
}

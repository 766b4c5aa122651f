/*
 * The constructor stores the listener and layout in static fields, so the static share method uses
 * whatever the most recent ShareWeibo set. share marks LoginModule.oauthFlag as "share" and passes
 * LoginModule.context, the content and the picture path to ShareController, which acts on
 * sharePlat.
 */
package com.qualelio.outInterface;

import android.widget.RelativeLayout;

import com.qualelio.login.ShareController;

public class ShareWeibo {
	
	private static WeiboRedirectListener redirectListener;
	private static RelativeLayout layout;
	
	public ShareWeibo(WeiboRedirectListener redirectListener,RelativeLayout layout){
		ShareWeibo.layout = layout;
		ShareWeibo.redirectListener = redirectListener;
	}
	/**
	 *分享到微博
	 * @param sharePlat 登录平台，sina,tencent,local 分别表示新浪、腾讯第三方登录平台，独立的账号登录平台
	 * @param mContent 微博的内容
	 * @param mPicPath 图片路径集
	 */
    public static void share(String sharePlat,String mContent,String mPicPath){

        LoginModule.oauthFlag = "share";
        ShareController shareController = new ShareController(LoginModule.context,redirectListener,layout,mContent,mPicPath);
        shareController.shareControl(sharePlat);
    }
	
}

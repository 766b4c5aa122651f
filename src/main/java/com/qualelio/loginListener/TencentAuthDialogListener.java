/*
 * Handles the Tencent login authorization result. On success it stores an Oauth2AccessToken, using
 * openid as the user id, in ClassStore.accessToken and tags it "tencent". It then passes the
 * returned nick to TencentUserId and calls fetchUserid. Failures show a toast, set
 * CommonErroDo.errocode to 1 and run doErro("netExp"); unlike the Sina listeners, they do not
 * touch the progress dialog.
 */
package com.qualelio.loginListener;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualelio.common.CommonErroDo;
import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.url.TencentUserId;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.WeiboAuthListener;
import com.weibo.android.WeiboDialogError;
import com.weibo.android.WeiboException;

/**
 * 授权后保存令牌并通过openid获取userid。
 *
 */
public class TencentAuthDialogListener implements WeiboAuthListener {
	/**
	 * 主页面
	 */
	private RelativeLayout relativeLayout;
	/**
	 * 上下文对象
	 */
	private Context context;
	/**
	 * @param context 上下文对象
	 * @param relativeLayout 主页面
	 * @param loginFile 本地文件对象
	 */
    public TencentAuthDialogListener(Context context, RelativeLayout relativeLayout,
			LoginFile loginFile) {
    	this.context=context;
		this.relativeLayout=relativeLayout;
	}
    
    public void onComplete(Bundle values) {
        String token = values.getString("access_token");
        String expires = values.getString("expires_in");
        String openID = values.getString("openid");
        // The nick comes from the same Bundle and may be null if the dialog did not return it; it
        // is passed on as is.
        String nick = values.getString("nick");
    	Oauth2AccessToken oauth2AccessToken = new Oauth2AccessToken(token,
				expires, openID);
    	ClassStore.accessToken = oauth2AccessToken;
    	// The "tencent" tag goes on the shared ClassStore token before the user-id fetch starts.
    	ClassStore.accessToken.setPlat("tencent");
        //通过openid获取userid
		TencentUserId userId = new TencentUserId(context, relativeLayout,nick);
		userId.fetchUserid();
    }
    
     /**
      * errocode is set after the toast and before the handler is built; the "netExp" path is the
      * same one used for cancel and exceptions.
      */
     public void onError(WeiboDialogError e) {
    	Toast.makeText(context.getApplicationContext(), "网络异常，请检查您的网络。", Toast.LENGTH_LONG).show();
     	CommonErroDo.errocode = 1;
		/**
		 * 网络异常处理类
		 */
		CommonErroDo erroDo=new CommonErroDo(context, relativeLayout);
		erroDo.doErro("netExp");
    }
    
     /**
      * A cancel shows a short toast but otherwise takes the network-failure path.
      */
     public void onCancel() {
       Toast.makeText(context.getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
       CommonErroDo.errocode = 1;
		/**
		 * 网络异常处理类
		 */
		CommonErroDo erroDo=new CommonErroDo(context, relativeLayout);
		erroDo.doErro("netExp");
     }
     
      public void onWeiboException(WeiboException e) {
      Toast.makeText(context.getApplicationContext(), "授权异常", Toast.LENGTH_LONG).show();
      CommonErroDo.errocode = 1;
		/**
		 * 网络异常处理类
		 */
		CommonErroDo erroDo=new CommonErroDo(context, relativeLayout);
		erroDo.doErro("netExp");
      }
	

}

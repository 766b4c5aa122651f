/*
 * Handles the Sina login authorization result. On success it stores an Oauth2AccessToken in the
 * static ClassStore.accessToken, tags it "sina" and starts a SinaNick nickname fetch on the same
 * layout. Every failure path follows one sequence: dismiss the shared progress dialog, set
 * CommonErroDo.errocode to 1, show a toast, then run CommonErroDo.doErro("netExp").
 */
package com.qualelio.loginListener;

import android.content.Context;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualelio.common.CommonErroDo;
import com.qualelio.common.CommonProgressDialog;
import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.url.SinaNick;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.WeiboAuthListener;
import com.weibo.android.WeiboDialogError;
import com.weibo.android.WeiboException;

/**
 * 授权后保存令牌并获取昵称。
 *
 */
public class SinaAuthDialogListener implements WeiboAuthListener {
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
	 * @param loginFile 本地文件操作对象
	 */
	public SinaAuthDialogListener(Context context,RelativeLayout relativeLayout,LoginFile loginFile) {
		this.context=context;
		this.relativeLayout=relativeLayout;
	}

	/**
	 * The token is tagged "sina" on the shared ClassStore instance before the nickname fetch
	 * starts.
	 */
	public void onComplete(Bundle values) {
		String access_token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String uid = values.getString("uid");
		Oauth2AccessToken accessToken=new Oauth2AccessToken(access_token,expires_in,uid);
		ClassStore.accessToken = accessToken;
		ClassStore.accessToken.setPlat("sina");
		//获取昵称
		SinaNick sinaNick = new SinaNick(context, relativeLayout);
		sinaNick.fetchNick();
	}

	public void onError(WeiboDialogError e) {
		// CommonProgressDialog.progressDialog is read without a null check, so it must already
		// exist when this callback fires; it is dismissed only if it is showing.
		if(CommonProgressDialog.progressDialog.isShowing()){
			CommonProgressDialog.progressDialog.dismiss();
		}
		// errocode is a static on CommonErroDo and is set before the handler is built.
		CommonErroDo.errocode = 1;
		Toast.makeText(context.getApplicationContext(), "网络异常，请检查您的网络", Toast.LENGTH_LONG)
		.show();
		CommonErroDo erroDo=new CommonErroDo(context, relativeLayout);
		erroDo.doErro("netExp");
	}

	/**
	 * A cancel takes the same "netExp" path as a network failure, not a path of its own.
	 */
	public void onCancel() {
		if(CommonProgressDialog.progressDialog.isShowing()){
			CommonProgressDialog.progressDialog.dismiss();
		}
		Toast.makeText(context.getApplicationContext(), "取消授权",
				Toast.LENGTH_LONG).show();
		CommonErroDo.errocode = 1;
		CommonErroDo erroDo=new CommonErroDo(context, relativeLayout);
		erroDo.doErro("netExp");
	}

	/**
	 * Same steps as onError, with a different toast text.
	 */
	public void onWeiboException(WeiboException e) {
		if(CommonProgressDialog.progressDialog.isShowing()){
			CommonProgressDialog.progressDialog.dismiss();
		}
		Toast.makeText(context.getApplicationContext(), "授权异常",
				Toast.LENGTH_LONG).show();
		CommonErroDo.errocode = 1;
		CommonErroDo erroDo=new CommonErroDo(context, relativeLayout);
		erroDo.doErro("netExp");
	}
}

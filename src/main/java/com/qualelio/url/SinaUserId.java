/*
 * Completes a Sina login. fetchUserid reads the Sina uid from the shared access token on a worker
 * thread, sends it with a "sina" prefix to the account login URL, and hands the result to one of
 * three handlers. Those handlers run on the UI thread, so context must be an Activity.
 * SilentLogin.loginFlag chooses the interactive path, with dialog, toasts and error screen, or the
 * silent path, which only calls the redirect listener and sets the flag to "silentLogin". A
 * successful login writes the token, uid, expiry and the nick passed to the constructor into the
 * login file.
 */
package com.qualelio.url;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualelio.common.CommonErroDo;
import com.qualelio.common.CommonHttpGet;
import com.qualelio.common.CommonJson;
import com.qualelio.common.CommonProgressDialog;
import com.qualelio.common.CommonUtil;
import com.qualelio.data.AccountParams;
import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.LoginFailObject;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.SilentLogin;

public class SinaUserId {
	private LoginFile loginFile;
	private Context context;
	private String nick;
	private RelativeLayout relativeLayout;
	
	/**
	 * The nick is not fetched here; it is kept only so it can be written into the login record.
	 */
	public SinaUserId(Context context,RelativeLayout relativeLayout,String nick) {
		this.context = context;
		loginFile = new LoginFile(context);
		this.relativeLayout = relativeLayout;
		this.nick = nick;
	}
	
	public void fetchUserid(){
    	new Thread() {
			@Override
			public void run() {
				String sina_uid = ClassStore.accessToken.getUid();
				try {
					// An empty or null uid skips the request and is reported as no network.
					if(!"".equals(sina_uid) && sina_uid != null) {
						// The shared udid_type is set to 2 here, where the local device flow sets
						// 3.
						CommonUtil.udid_type = 2;
	            		String url = AccountParams.loginUrl;
	            		// The login key is the uid with a "sina" prefix; for example, uid 12345 is
	            		// sent as "sina12345".
	            		String params = AccountParams.getLoginParams("sina" + ClassStore.accessToken.getUid());
	            		CommonHttpGet httpGet = new CommonHttpGet();
	            		String resp = httpGet.sendGet(url, params);
	            		// The response is classified by value: "exp" means no network, "timeout"
	            		// means timeout, and anything else is parsed as a server reply.
	            		if("exp".equals(resp)) {
	            			httpNoNet();
	            		} else if("timeout".equals(resp)) {
	            			httpTimeout(); 
	            		} else {
	            			httpSuccess(resp);
	            		}
		            } else {
		            	httpNoNet();
		            }
				} catch (Exception e) {
					// A failed lookup or request is reported as having no network.
					httpNoNet();
				} 
			}
		}.start();
	}

	public void httpSuccess(final String responseMain) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonErroDo commonErroDo = new CommonErroDo(context,relativeLayout);
				if("login".equals(SilentLogin.loginFlag)) {
					// The dialog is dismissed only while it is showing, so reaching this handler
					// after it has closed does nothing to it.
					if(CommonProgressDialog.progressDialog.isShowing()) {
						CommonProgressDialog.progressDialog.dismiss();
					}
				}
				String userid = CommonJson.doJson(responseMain, "user_id");
				// An empty user_id is treated as a network error with error code 2, in both
				// interactive and silent mode.
				if("".equals(userid)) {
					if("login".equals(SilentLogin.loginFlag)) {
						Toast.makeText(context,"网络异常，请检查您的网络", Toast.LENGTH_LONG).show();
						CommonErroDo.errocode = 2;
						commonErroDo.doErro("netExp");
					} else {
						SilentLogin.loginFlag = "silentLogin";
						CommonUtil commonUtil = new CommonUtil(context);
						CommonErroDo.errocode = 2;
						LoginFailObject loginFailObject = commonUtil.getLoginFailInfo();
						LoginModule.redirectListener.onErro(loginFailObject);
					}
				} else {
					String session = CommonJson.doJson(responseMain,"session");
					// The record keeps the Sina token, uid and expiry from the shared access
					// token, and no udid is stored by this flow.
					loginFile.addLoginRecord("sina", nick, userid, ClassStore.accessToken.getToken(), ClassStore.accessToken.getUid(), ClassStore.accessToken.getExpiresTime());
					loginFile.updataIsLogout();
					if("login".equals(SilentLogin.loginFlag)) {
						Toast.makeText(context,"登录成功", Toast.LENGTH_SHORT).show();
						LoginModule.redirectListener.onComplete(userid, session);
					} else {
						SilentLogin.loginFlag = "silentLogin";
						LoginModule.redirectListener.onComplete(userid,session);
					}
				}
			}
		});
	}
	
	/**
	 * Reached on an "exp" response, an empty uid, or any exception in fetchUserid; both branches
	 * set error code 2.
	 */
	public void httpNoNet() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonErroDo commonErroDo = new CommonErroDo(context,relativeLayout);
				if("login".equals(SilentLogin.loginFlag)) {
					if(CommonProgressDialog.progressDialog.isShowing()) {
						CommonProgressDialog.progressDialog.dismiss();
					}
					Toast.makeText(context,"网络异常，请检查您的网络", Toast.LENGTH_LONG).show();
					CommonErroDo.errocode = 2;
					commonErroDo.doErro("netExp");
				} else {
					SilentLogin.loginFlag = "silentLogin";
					CommonUtil commonUtil = new CommonUtil(context);
					CommonErroDo.errocode = 2;
					LoginFailObject loginFailObject = commonUtil.getLoginFailInfo();
					LoginModule.redirectListener.onErro(loginFailObject);
				}
				
			}
		});
	}
	
	public void httpTimeout() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonErroDo commonErroDo = new CommonErroDo(context,relativeLayout);
				// The interactive branch leaves errocode unchanged, while the silent branch sets
				// it to 3 before building the failure info.
				if("login".equals(SilentLogin.loginFlag)) {
					if(CommonProgressDialog.progressDialog.isShowing()) {
						CommonProgressDialog.progressDialog.dismiss();
					}
					Toast.makeText(context,"连接服务器超时，请稍后重试", Toast.LENGTH_LONG).show();
					commonErroDo.doErro("connectTimeout");
				} else {
					SilentLogin.loginFlag = "silentLogin";
					CommonUtil commonUtil = new CommonUtil(context);
					CommonErroDo.errocode = 3;
					LoginFailObject loginFailObject = commonUtil.getLoginFailInfo();
					LoginModule.redirectListener.onErro(loginFailObject);
				}
				
			}
		});
	}
	
}

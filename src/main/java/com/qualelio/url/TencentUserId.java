/*
 * Finishes a Tencent login after OAuth by sending the uid from ClassStore.accessToken, prefixed
 * with "tencent", to AccountParams.loginUrl on a background thread, then passing the reply to one
 * of three handlers. Each handler posts its work to the UI thread by casting the Context to
 * Activity, so the context must be an Activity. SilentLogin.loginFlag chooses between an
 * interactive path (progress dialog, toasts, CommonErroDo) and a silent path that reports to
 * LoginModule.redirectListener. The silent path writes "silentLogin" into that flag. On success
 * the token is saved through LoginFile before the listener is told.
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

public class TencentUserId {

	private Context context;
	private LoginFile loginFile;
	private RelativeLayout relativeLayout;
	private String nick;

	public TencentUserId(Context context, RelativeLayout relativeLayout,String nick) {
		this.context = context;
		this.loginFile = new LoginFile(context);
		this.relativeLayout = relativeLayout;
		this.nick = nick;
	}

	/**
	 * Returns at once because the blocking sendGet call runs on a new thread; results arrive only
	 * through httpSuccess, httpNoNet or httpTimeout.
	 */
	public void fetchUserid() {
		new Thread() {
			public void run() {
				String uid = ClassStore.accessToken.getUid();
				try {
					// An empty or null uid is handled like a network failure, and no request is
					// sent.
					if (!"".equals(uid) && uid != null) {
						CommonUtil.udid_type = 2;
						String params = AccountParams.getLoginParams("tencent"+ ClassStore.accessToken.getUid());
						CommonHttpGet httpGet = new CommonHttpGet();
						String resp = httpGet.sendGet(AccountParams.loginUrl, params);
						// sendGet reports failures with the strings "exp" and "timeout"; any other
						// string, including an empty body, reaches httpSuccess as a reply.
						if ("exp".equals(resp))
							TencentUserId.this.httpNoNet();
						else if ("timeout".equals(resp))
							httpTimeout();
						else
							TencentUserId.this.httpSuccess(resp);
					} else {
						httpNoNet();
					}
				} catch (Exception e) {}
			}
		}.start();

	}
	/**
	 * Success depends on the user_id field of the JSON reply. An empty user_id ends the same way
	 * httpNoNet does, and a non-empty one also reads session and passes both to onComplete.
	 */
	public void httpSuccess(final String response) {
		((Activity) context).runOnUiThread(new Runnable() {

			public void run() {
				CommonErroDo commonErroDo = new CommonErroDo(context,
						relativeLayout);
				if ("login".equals(SilentLogin.loginFlag)) {
					if (CommonProgressDialog.progressDialog.isShowing())
						CommonProgressDialog.progressDialog.dismiss();
				}
				String userid = CommonJson.doJson(response, "user_id");
				if ("".equals(userid)) {
					if ("login".equals(SilentLogin.loginFlag)) {
						Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_LONG).show();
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
					String session = CommonJson.doJson(response, "session");
					// The record takes the token, uid and expiry from ClassStore.accessToken at
					// this moment, so that object must still hold the Tencent token.
					loginFile.addLoginRecord("tencent",nick, userid, ClassStore.accessToken.getToken(),
							 ClassStore.accessToken.getUid(),
							 ClassStore.accessToken.getExpiresTime());
					loginFile.updataIsLogout();
					if ("login".equals(SilentLogin.loginFlag)) {
						Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
						LoginModule.redirectListener.onComplete(userid, session);
					} else {
						SilentLogin.loginFlag = "silentLogin";
						LoginModule.redirectListener.onComplete(userid, session);
					}
				}
			}
		});
	}

	public void httpNoNet() {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				CommonErroDo commonErroDo = new CommonErroDo(context,
						relativeLayout);
				if ("login".equals(SilentLogin.loginFlag)) {
					if (CommonProgressDialog.progressDialog.isShowing())
						CommonProgressDialog.progressDialog.dismiss();
					Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_LONG).show();
					CommonErroDo.errocode = 2;
					commonErroDo.doErro("netExp");
				} else {
					SilentLogin.loginFlag = "silentLogin";
					CommonUtil commonUtil = new CommonUtil(context);
					CommonErroDo.errocode = 2;
					LoginFailObject loginFailObject = commonUtil
							.getLoginFailInfo();
					LoginModule.redirectListener.onErro(loginFailObject);
				}
			}
		});
	}

	/**
	 * Follows the same split as httpNoNet but with the timeout message and "connectTimeout";
	 * errocode 3 is set on the silent path before getLoginFailInfo builds the failure object.
	 */
	public void httpTimeout() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonErroDo commonErroDo = new CommonErroDo(context,
						relativeLayout);
				if ("login".equals(SilentLogin.loginFlag)) {
					if (CommonProgressDialog.progressDialog.isShowing())
						CommonProgressDialog.progressDialog.dismiss();
					Toast.makeText(context, "连接服务器超时，请稍后重试", Toast.LENGTH_LONG).show();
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

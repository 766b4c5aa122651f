/*
 * Logs in with a device identifier. fetchUserid reads the udid on a worker thread, sends it to the
 * account login URL, and passes the response string to one of three handlers. Each handler posts
 * its work to the UI thread, so context must be an Activity. The static SilentLogin.loginFlag
 * picks the interactive path, with progress dialog, toasts and error screen, or the silent path,
 * which only calls the redirect listener and sets the flag to "silentLogin". On success the udid
 * is saved to the login file and SD card if either lacked one.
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
import com.qualelio.data.LoginFile;
import com.qualelio.data.SdCard;
import com.qualelio.outInterface.LoginFailObject;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.SilentLogin;

public class LocalUserId {
	private LoginFile loginFile;
	private Context context;
	private RelativeLayout relativeLayout;
	private String udid;
	private String loginFileUdid;
	private String sdUdid;
	/**
	 * Both stored udids are read once here and are used later only to decide whether the fetched
	 * udid must be saved.
	 */
	public LocalUserId(Context context,RelativeLayout relativeLayout) {
		this.context = context;
		loginFile = new LoginFile(context);
		this.relativeLayout = relativeLayout;
		loginFileUdid = loginFile.getUdid();
		sdUdid = SdCard.getUdid();
	}
	public void fetchUserid(){
    	new Thread() {
    		@Override
			public void run() {
    			try {
        			udid = CommonUtil.getUdid(); 
	            	// An empty or null udid skips the request and takes the no-network path.
	            	if(!"".equals(udid) && udid != null) {
	            		// udid_type is a shared static; this flow sets it to 3, where the Sina
	            		// flow sets 2.
	            		CommonUtil.udid_type = 3;
	            		String url = AccountParams.loginUrl;
	            		String params = AccountParams.getLoginParams(udid);
	            		CommonHttpGet httpGet = new CommonHttpGet();
	            		String resp = httpGet.sendGet(url, params);
	            		
	            		// The response is classified by value: "exp" goes to httpNoNet, "timeout"
	            		// goes to httpTimeout, and any other string is parsed as a server reply.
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

				// In interactive mode the progress dialog is dismissed before parsing, so it
				// closes on success and failure alike.
				if("login".equals(SilentLogin.loginFlag)) {
					CommonProgressDialog.progressDialog.dismiss();
				}
				
				String userid = CommonJson.doJson(responseMain, "user_id");
				// Only an empty user_id counts as failure, and it is handled exactly like a
				// network error with error code 2.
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
					System.out.println(session);
					// A local record stores the device model as its name, with empty token and uid
					// and an expiry of 0.
					loginFile.addLoginRecord("local", CommonUtil.model, userid, "", "",0l);
					loginFile.updataIsLocalLogined();
					loginFile.updataIsLogout();
					// loginFileUdid is checked only against "", while sdUdid is also checked for
					// null before the udid is written to the SD card.
					if("".equals(loginFileUdid)) {
						loginFile.addUdid(udid);
					}     
					if("".equals(sdUdid) || sdUdid == null) {
						SdCard.addUdid(udid);
					}

					// Both modes end in onComplete with the same userid and session; the
					// interactive mode adds a toast, and the silent mode resets the flag.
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
	 * Reached on an "exp" response, an empty udid, or any exception in fetchUserid; both branches
	 * set error code 2 before reporting.
	 */
	public void httpNoNet() {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonErroDo commonErroDo = new CommonErroDo(context,relativeLayout);
				if("login".equals(SilentLogin.loginFlag)) {
					CommonProgressDialog.progressDialog.dismiss();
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
				if("login".equals(SilentLogin.loginFlag)) {
					// This interactive branch leaves errocode unchanged, while the silent branch
					// below sets it to 3 before building the failure info.
					CommonProgressDialog.progressDialog.dismiss();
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

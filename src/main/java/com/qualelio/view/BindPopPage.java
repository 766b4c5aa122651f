/*
 * Dialog that binds the device to a Sina or Tencent Weibo account. A tap on either icon records
 * the platform in plat, closes the dialog and starts that SDK's authorize flow with this object as
 * listener. For Tencent, onComplete(Bundle) takes the nick from the auth result and sends the bind
 * request at once. For Sina it first asks UserInfo for the profile, whose reply arrives in
 * onComplete(String). Both paths send the platform-prefixed uid and CommonUtil.getUdid() to
 * BindParams.bindUrl on a worker thread and end in afterBind, which reports the result and reopens
 * MyAccountPage.
 */
package com.qualelio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.qualelio.common.CommonHttpGet;
import com.qualelio.common.CommonJson;
import com.qualelio.common.CommonProgressDialog;
import com.qualelio.common.CommonUtil;
import com.qualelio.data.BindParams;
import com.qualelio.data.ClassStore;
import com.qualelio.data.SdCard;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.LoginParams;
import com.qualelio.url.UserInfo;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.TencentWeibo;
import com.weibo.android.Weibo;
import com.weibo.android.WeiboAuthListener;
import com.weibo.android.WeiboDialogError;
import com.weibo.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class BindPopPage extends Dialog implements WeiboAuthListener,RequestListener {

	private Context context;
	/**
	 * Set by the icon click before authorize runs; onComplete(Bundle) treats any value other than
	 * "sina" as Tencent.
	 */
	private String plat;
	/**
	 * Filled by either auth path before the bind request, and saved by afterBind only when
	 * status_code is "0".
	 */
	private String nick;

	public BindPopPage(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context.setTheme(context.getResources().getIdentifier("dim",
				"style", CommonUtil.getPackageName()));
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The bind_pop layout must contain views with ids named sina and tencent, because
		// addListener_bind looks them up by name.
		View view = inflater.inflate(context.getResources().getIdentifier(
				"bind_pop", "layout", CommonUtil.getPackageName()), null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addContentView(view, layoutParams);
		addListener_bind(view);
	}

	private void addListener_bind(View view) {
		ImageView sina = (ImageView) view.findViewById(context.getResources()
				.getIdentifier("sina", "id", CommonUtil.getPackageName()));
		sina.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plat = "sina";
				dismiss();
				Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey,
						LoginParams.sinaRedirectUrl);
				weibo.authorize(context,BindPopPage.this);
			}
		});	
		
		ImageView tencent = (ImageView) view.findViewById(context.getResources().getIdentifier("tencent",
				"id", CommonUtil.getPackageName()));
		tencent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plat = "tencent";
				dismiss();
				TencentWeibo tencentWeibo = TencentWeibo.getInstance(
						LoginParams.tencentAppKey,LoginParams.tencentRedirectUrl);
				tencentWeibo.authorize(context,BindPopPage.this);
			}
		});
	}

	@Override
	public void onComplete(Bundle values) {
		// Sina gives the user id as uid and Tencent gives it as openid; either way the new token
		// replaces ClassStore.accessToken, and the bind request reads its uid from there.
		String access_token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String uid;
		if ("sina".equals(plat)) {
			uid = values.getString("uid");
			ClassStore.accessToken = new Oauth2AccessToken(access_token,
					expires_in, uid);
			ClassStore.accessToken.setPlat("sina");
			UserInfo userInfo = new UserInfo(this, this.context);
			userInfo.getUserInfo();
		} else {
			uid = values.getString("openid");
			ClassStore.accessToken = new Oauth2AccessToken(access_token,
					expires_in, uid);
			ClassStore.accessToken.setPlat("tencent");
			this.nick = values.getString("nick");
			// The bind request runs on its own thread because sendGet blocks. An empty or null
			// udid, or any exception, becomes afterBind(""), which shows the network-error
			// message.
			new Thread(){
				public void run(){
					try {
						String udid = CommonUtil.getUdid();
						if (!"".equals(udid) && udid != null) {
							String bindParams = BindParams.getBindParams(
									"tencent"+ ClassStore.accessToken.getUid(),
									udid);
							CommonHttpGet httpGet = new CommonHttpGet();
							String resp = httpGet.sendGet(BindParams.bindUrl, bindParams);
							afterBind(resp);
						} else {
							afterBind("");
						}
					}catch(Exception e){
						afterBind("");
					}	
				}
			}.start();
		}
	}

	/**
	 * Each of the three auth-failure callbacks shows a toast, constructs a MyAccountPage without
	 * calling showMyaccount, and calls onErro with null.
	 */
	public void onError(WeiboDialogError e) {
		Toast.makeText(context.getApplicationContext(),
				"网络异常，请检查您的网络", Toast.LENGTH_LONG).show();
		new MyAccountPage(context, LoginModule.layout, LoginModule.loginFile);
		LoginModule.redirectListener.onErro(null);
	}

	public void onCancel() {
		Toast.makeText(context.getApplicationContext(), "Auth cancel",
				Toast.LENGTH_LONG).show();
		new MyAccountPage(context, LoginModule.layout, LoginModule.loginFile);
		LoginModule.redirectListener.onErro(null);
	}

	public void onWeiboException(WeiboException e) {
		Toast.makeText(
				context.getApplicationContext(),
				"Auth exception : " + e.getMessage(),
				Toast.LENGTH_LONG).show();
		new MyAccountPage(context, LoginModule.layout, LoginModule.loginFile);
		LoginModule.redirectListener.onErro(null);
	}
	
	/**
	 * Callback of the Sina user-info request. Only a body without error_code leads to a bind, and
	 * its screen_name becomes the nick saved on success; one with error_code fails as a request
	 * error does.
	 */
	@Override
	public void onComplete(final String response) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				CommonJson commonJson = new CommonJson();
				String error_code = commonJson.doJson(response,"error_code");
				if ("".equals(error_code) || error_code ==null){
					BindPopPage.this.nick = commonJson.doJson(response,"screen_name");
					// The request is started on a new thread from inside the UI-thread runnable so
					// the network call stays off the UI thread; failures map to afterBind("") as
					// on the Tencent path.
					new Thread(){
						public void run(){
							try {
								String udid = CommonUtil.getUdid();
								if (!"".equals(udid) && udid != null) {
									String bindParams = BindParams.getBindParams(
											"sina"+ ClassStore.accessToken.getUid(),
											udid);
									CommonHttpGet httpGet = new CommonHttpGet();
									String resp = httpGet.sendGet(BindParams.bindUrl, bindParams);
									afterBind(resp);
								} else {
									afterBind("");
								}
							}catch(Exception e){
								afterBind("");
							}
						}
					}.start();
				} else {
					afterBind("");
				}
			}
		});
	}

	/**
	 * An I/O failure of the user-info request is reported as a failed bind with an empty response.
	 */
	public void onIOException(IOException e) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				afterBind("");
			}
		});
	}

	public void onError(WeiboException e) {
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				afterBind("");
			}
		});
	}

	/**
	 * Can be called from any thread because its work is posted with runOnUiThread. It dismisses
	 * the shared progress dialog and treats "exp" or an empty response as a network error.
	 * Otherwise it branches on status_code, and every outcome ends by showing a fresh
	 * MyAccountPage.
	 */
	public void afterBind(final String response) {
		final CommonJson commonJson = new CommonJson();
		((Activity) context).runOnUiThread(new Runnable() {
			public void run() {
				if (CommonProgressDialog.progressDialog.isShowing())
					CommonProgressDialog.progressDialog.dismiss();
				if ("exp".equals(response)||"".equals(response)){
					Toast.makeText(context, "网络异常，请检查您的网络", Toast.LENGTH_LONG)
					.show();
				}
				else{
					String status_code =commonJson.doJson(response, "status_code");
					// Only status_code "0" stores the nick, both in LoginModule.loginFile and in
					// SdCard. Codes 1118 and 1120 get their own messages, and every other code
					// falls back to the network-error message.
					if ("0".equals(status_code)){
						Toast.makeText(BindPopPage.this.context, "绑定成功",
								Toast.LENGTH_SHORT).show();
						LoginModule.loginFile.addBindedNick(nick);
						SdCard.addNick(nick);
					}	
					else if ("1118".equals(status_code))
						Toast.makeText(BindPopPage.this.context, "该账号已绑定其它设备，请选择其它账号绑定",
								Toast.LENGTH_LONG).show();
					else if ("1120".equals(status_code))
						Toast.makeText(BindPopPage.this.context, "该设备已绑定了第三方账号，请勿重复绑定",
								Toast.LENGTH_LONG).show();
					else
						Toast.makeText(BindPopPage.this.context, "网络异常，请检查您的网络",
								Toast.LENGTH_LONG).show();
				}		
				new MyAccountPage(context, LoginModule.layout,
						LoginModule.loginFile).showMyaccount();
			}
		});
	}
}

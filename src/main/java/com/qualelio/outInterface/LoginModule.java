/*
 * Keeps login state in static fields so that the static entry points and other classes such as
 * LoginInfo and ShareWeibo can reach it. The constructor must run first, because it sets the
 * context, layout, listener, handler, LoginFile and progress dialog. doLogin marks the flow as
 * "login" and posts message 0 to LoginHandler. startLogin shows the first-login page, or the
 * history page after a logout, or it restores the saved token into ClassStore.accessToken and then
 * fetches the user id or nickname, or asks the user's platform to authorise again.
 */
package com.qualelio.outInterface;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.qualelio.common.CommonLayout;
import com.qualelio.common.CommonProgressDialog;
import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.loginListener.SinaAuthDialogListener;
import com.qualelio.loginListener.TencentAuthDialogListener;
import com.qualelio.url.LocalUserId;
import com.qualelio.url.SinaNick;
import com.qualelio.url.TencentNick;
import com.qualelio.view.FirstLoginGamePage;
import com.qualelio.view.LoginHistoryPage;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.TencentWeibo;
import com.weibo.android.Weibo;

/**
 * 登录类
 */
public class LoginModule {
	private static final String TAG = "LoginModule";
	/**
	 * Assigned only by the constructor, so doLogin and doLogout need a LoginModule to exist first.
	 */
	private static LoginHandler mHandler;
	public static LoginFile loginFile;
	public static RedirectListener redirectListener;
	public static Context context;
	public static RelativeLayout layout;
	public static CommonLayout commonLayout;
	/**
	 * Set to "login" by doLogin and to "share" by ShareWeibo.share, so it records which of the two
	 * flows started last.
	 */
	public  static String oauthFlag = "";
	private View loginView;
 
   	private EditText usernameEditText;
   	private Button okButton;
  

	/**
	 * 登录类构造函数
	 * @param c      登录页面附着的activity等的Context
	 * @param layout 登录页面附着的父布局
	 * @param redirectListener 回调
	 */
	public LoginModule(Context c, RelativeLayout layout, RedirectListener redirectListener) {
		
		// CommonLayout is built once, while none is kept here or the screen size is unknown.
		if(commonLayout==null||CommonLayout.screenHeight==0||CommonLayout.screenWidth==0){
			commonLayout = new CommonLayout(c);
		}
		
		// These fields are static, so a second LoginModule replaces the context, layout and
		// listener that every static caller sees.
		context = c;
		LoginModule.layout = layout;
		LoginModule.redirectListener = redirectListener;

		// 设置Handler
		mHandler = new LoginHandler(this);
		// This is the shared store read by startLogin and by LoginInfo.getPlat and getNick.
		loginFile = new LoginFile(context);
		// 初始化ProgressDialog
		new CommonProgressDialog(context);

	}
	

	/**
	 * 功能描述：登陆入口
	 * 
	 * @return 无
	 */
	public static void doLogin() {
		 // 设置标识
		oauthFlag = "login";
		// 设置message
		Message msg = new Message();
		// msg.obj stays null, so the handler receives only the code 0.
		msg.what = 0;
		msg.obj = null;
		// 发送消息
		mHandler.sendMessage(msg);
	}

	/**
	 * 功能描述：登陆注销入口
	 * 
	 * @return 无
	 */
	public static void doLogout() {
		try {
			// The logout is marked in loginFile first, so the login that follows can see it
			// through getIsLogout.
			loginFile.addLogout();
			doLogin();
		} catch (Exception e) {
			System.out.println(e.toString());
		}

	}

	/**
	 * 登录
	 */
	public void startLogin() {
		try {
			// 检测用户是否是第一次登录游戏
			if (loginFile.getIsFirstLogin()) {
				FirstLoginGamePage firstLoginGame = new FirstLoginGamePage(
						context, layout, loginFile);
				firstLoginGame.showFirstLoginGame();
			} else {
				// 检测用户是否主动注销登录
				if (loginFile.getIsLogout()) {
				   LoginHistoryPage loginHistory = new LoginHistoryPage(
							context, layout,loginFile);
					loginHistory.showLoginHistory();
				} else {
					// 得到用户的相关信息
					String plat = loginFile.getNowUserPlat();
					// The saved token, expiry and uid become ClassStore.accessToken, with plat
					// attached, before any platform check runs.
					String accessToken = loginFile.getNowUserAccess_token();
					Long expiresTime = loginFile.getNowUserExpiresTime();
					
					String uid = loginFile.getNowUserUid();
					// 给ClassStore中的变量赋值
					ClassStore.accessToken = new Oauth2AccessToken(accessToken,"0", uid);
					ClassStore.accessToken.setExpiresTime(expiresTime);
					ClassStore.accessToken.setPlat(plat);
					// The three platform checks are separate ifs. "local" shows progress and
					// fetches the user id without checking the token. A plat that matches none of
					// them only sets ClassStore.accessToken.
					if("local".equals(plat)){
						CommonProgressDialog.progressDialog.show();
						LocalUserId localUserId = new LocalUserId(context,layout);
						localUserId.fetchUserid();
					}
					// 如果平台是新浪
					if ("sina".equals(plat)) {
						// 检测Oauth2.0的access_token是否可用
						if (ClassStore.accessToken.isSessionValid()) {
							// 可用,获取用户昵称
							SinaNick sinaNickListener = new SinaNick(context,layout);
							sinaNickListener.fetchNick();
						} else {
							// 不可用,调用新浪授权页面,获取access_token
							Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey,LoginParams.sinaRedirectUrl);
							weibo.authorize(context, new SinaAuthDialogListener(context, layout,loginFile));
						}
					}
					// 如果平台是腾讯
					if ("tencent".equals(plat)) {
						// 检测Oauth2.0的access_token是否可用
						if (ClassStore.accessToken.isSessionValid()) {
							// 可用,获取用户昵称
							TencentNick tencentNick = new TencentNick(context, layout);
							tencentNick.fetchNick();
						} else {
							// 不可用,调用腾讯授权页面,获取access_token
							TencentWeibo tencentWeibo = TencentWeibo.getInstance(LoginParams.tencentAppKey,LoginParams.tencentRedirectUrl);
							tencentWeibo.authorize(context,
									new TencentAuthDialogListener(context,
											layout, loginFile));
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as loginFile being null, is printed, and no login page is shown.
			System.out.println(e.toString());
		}
	}

	


}

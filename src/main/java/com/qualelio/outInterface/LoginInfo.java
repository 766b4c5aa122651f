/*
 * Static helpers built on the login state that LoginModule keeps: they read the current user's
 * platform and nickname, start a head-URL lookup and a follow of the game's microblog, open a
 * share page that fits the platform, and collect device and package details for statistics.
 * getPlat and getNick read LoginModule.loginFile, so a LoginModule must be constructed before they
 * return real values. toFriendsMicroBlog instead reads a new LoginFile built from the activity it
 * is given, and may replace the shared ClassStore.accessToken.
 */
package com.qualelio.outInterface;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.qualelio.common.CommonProgressDialog;
import com.qualelio.common.CommonUtil;
import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.data.StatInfo;
import com.qualelio.loginListener.LocalShareToFriendsDialogListener;
import com.qualelio.url.AttentMicroBlog;
import com.qualelio.url.HeadUrl;
import com.qualelio.view.FriendsLinksPage;
import com.qualelio.view.TencentFriendsLinksPage;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.Weibo;

/**
 * 登录信息类
 */
public class LoginInfo {

	/**
	 * 功能描述：用户登陆方式
	 * 
	 * @return plat 返回类型为String e.g. sina
	 */
	public static String getPlat() {
		// Stays "" when reading fails, for example when LoginModule.loginFile is still null; the
		// exception is printed and not rethrown.
		String plat = "";
		try {
			plat = LoginModule.loginFile.getNowUserPlat();
		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return plat;
	}

	/**
	 * 功能描述：微博昵称
	 * 
	 * @return nick 返回类型为String
	 */
	public static String getNick() {
		// As in getPlat, any failure leaves the empty string as the result.
		String nick = "";
		try {
			nick = LoginModule.loginFile.getNowUserNick();

		} catch (Exception e) {
			System.out.println(e.toString());
		}
		return nick;
	}

	/**
	 * 获取用户头像地址
	 * @param context  当前activity的context
	 * @param redirectListener 头像检索接口
	 */
	 public static void getHeadUrl(Context context,HeadUrlRedirectListener redirectListener){
         // Nothing is returned here; the listener is handed to HeadUrl, which performs the lookup.
         HeadUrl headUrl = new HeadUrl(context,redirectListener);
		 headUrl.getHeadUrl();
	 }
	 
	  /**
	   * 关注游戏官方微博
	   */
	 public static void attentMicroBlog(){
		 AttentMicroBlog attentBlog = new AttentMicroBlog();
		 attentBlog.doAttent();
	 }

	 /**
	  * 分享发表评论
	  * @param activity 当前activity
	  * @param content 微博内容
	  * @param redirectListener 页面账号回调监听器
	  */
	 public static void toFriendsMicroBlog(Activity activity,String content,WeiboRedirectListener redirectListener){
			LoginFile loginFile = new LoginFile(activity);
			
			
			String userPlat = loginFile.getNowUserPlat();
			// A "local" platform needs a valid stored Sina token, and otherwise opens Sina
			// authorisation. "sina" and "tencent" open their friend pages directly. Any other
			// value, including "", does nothing.
			if("local".equals(userPlat)){
			  	String token = loginFile.getLocalShareSinaToken();
			  	Long expiresTime = loginFile.getLocalShareSinaExpiresTime();
	  		 	// Local accounts share through a separately stored Sina token, with uid "0";
	  		 	// this replaces the global ClassStore.accessToken.
	  		 	Oauth2AccessToken accessToken = new Oauth2AccessToken(token, "0", "0" );
	  		 	accessToken.setExpiresTime(expiresTime);
	  		 	ClassStore.accessToken = accessToken;
	  		 	// An expired or missing token leads to Weibo.authorize, and the listener given to
	  		 	// it receives the same content and redirectListener.
	  		 	if(ClassStore.accessToken.isSessionValid()){	
	  		 		FriendsLinksPage friendsLinksPage = new FriendsLinksPage(activity,content,redirectListener);
					friendsLinksPage.show();
					// CommonProgressDialog.progressDialog is the static dialog set up by new
					// CommonProgressDialog in LoginModule's constructor.
					CommonProgressDialog.progressDialog.show();
	   	 		}else{
	   	 			Weibo weibo = Weibo.getInstance(LoginParams.sinaAppKey,LoginParams.sinaRedirectUrl);
	   	 			weibo.authorize(activity, new LocalShareToFriendsDialogListener(activity,content,redirectListener));
	   	 		}
		    }else{
		      if("sina".equals(userPlat)){
		    	  	FriendsLinksPage friendsLinksPage = new FriendsLinksPage(activity,content,redirectListener);
					friendsLinksPage.show();
					CommonProgressDialog.progressDialog.show();
	 			}else if("tencent".equals(userPlat)){
	 				TencentFriendsLinksPage friendsLinksPage = new TencentFriendsLinksPage(activity,content,redirectListener);
					friendsLinksPage.show();
					CommonProgressDialog.progressDialog.show();
	 			}
		    }
		    
	 }
	 
	 /**
	  * 点击量和安装量统计
	  * @param context  当前activity的context
	  * @return StatInfo 点击量和安装量信息
	  */
	public static StatInfo getStatInfo(Context context){
		// Every field is filled inside one try, so the first setter that throws skips all later
		// ones, and the partly filled StatInfo is still returned.
		StatInfo statInfo = new StatInfo();  
		try{
			
			statInfo.setCarrier(CommonUtil.getCarrier(context));
			statInfo.setDevice_type(CommonUtil.getPhoneType(context));
			// Build.VERSION.RELEASE is the Android version string, for example "4.0.4".
			statInfo.setFirmware_version(Build.VERSION.RELEASE);
			statInfo.setGame_name(CommonUtil.getPackageName(context));
			statInfo.setGame_version(CommonUtil.getVersionName(context));
			statInfo.setLanguage(CommonUtil.getDeviceLanguage(context));
			statInfo.setRegion(CommonUtil.getDeviceRegion(context));
			statInfo.setResolution(CommonUtil.getDeviceDisplayMetrics(context));
			statInfo.setOs(CommonUtil.getOSProperty());
			
		}catch(Exception e){
			
		}

		return statInfo;
}
	 
}

/*
 * Static settings filled in by the host app: game identifiers, plus the Sina and Tencent app keys,
 * secrets and redirect URLs that LoginModule and LoginInfo pass when they start authorisation.
 */
package com.qualelio.outInterface;

/**
 * 登录值类
 */
public class LoginParams {

	//游戏ID
	public static int gameId;
	public static int region;
	
	public static int login_channel;
	public static String folderName;
  
	public static String sinaAppKey;
	public static String sinaAppSecret;
	public static String sinaRedirectUrl;
	

	public static String tencentAppKey;
	public static String tencentAppSecret;
	public static String tencentRedirectUrl;
	
	 public static String sinaMicroBlog;
	 public static String tencentMicroBlog;

}

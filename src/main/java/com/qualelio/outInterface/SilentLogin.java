/*
 * A single static, non-final field, so any code can change the login mode for every later reader.
 */
package com.qualelio.outInterface;

/**
 * 登录方式标识:"login" 为显示页面的登录,其它值为静默登录
 */
public class SilentLogin {
	public static String loginFlag = "login";
}

/*
 * One shared token slot, read and replaced by the login and share code.
 */
package com.qualelio.data;

import com.weibo.android.Oauth2AccessToken;

/**
 * 全局保存当前微博令牌
 */
public class ClassStore {
	public static Oauth2AccessToken accessToken;
}

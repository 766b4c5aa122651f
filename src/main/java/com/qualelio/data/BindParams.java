/*
 * Builds the bind query string; account and udid are URL-encoded while the game id is appended
 * unchanged.
 */
package com.qualelio.data;

import com.qualelio.outInterface.LoginParams;

import java.net.URLEncoder;

/**
 * 账号服务器绑定参数
 */
public class BindParams {
	public static String bindUrl = "http://account.example/bind";

	/**
	 * @param account 微博账号,"sina"/"tencent" 加微博uid
	 * @param udid 本设备udid
	 */
	public static String getBindParams(String account, String udid) {
		return "account=" + URLEncoder.encode(account) + "&udid=" + URLEncoder.encode(udid) + "&game_id=" + LoginParams.gameId;
	}
}

/*
 * Builds the login query string from the account id and the shared static login settings.
 */
package com.qualelio.data;

import com.qualelio.common.CommonUtil;
import com.qualelio.outInterface.LoginParams;

import java.net.URLEncoder;

/**
 * 账号服务器登录参数
 */
public class AccountParams {
	public static String loginUrl = "http://account.example/login";

	/**
	 * @param id 账号:设备udid,或 "sina"/"tencent" 加微博uid
	 */
	public static String getLoginParams(String id) {
		// Only the id is URL-encoded; udid_type, game id, region and channel go in as they are, so
		// udid_type must be set before calling.
		return "id=" + URLEncoder.encode(id) + "&udid_type=" + CommonUtil.udid_type + "&game_id=" + LoginParams.gameId
				+ "&region=" + LoginParams.region + "&channel=" + LoginParams.login_channel;
	}
}

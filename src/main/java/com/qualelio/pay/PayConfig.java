package com.qualelio.pay;

import android.app.Activity;

public class PayConfig {
	/**
	 * Static process-wide settings; isTestMode selects the test URL in QualelioPay.
	 */
	public static String gameId = null;
	public static PayInfo payInfo = null;
	public static Activity activity = null;
	
	/*调试模式*/
	public static boolean isDebugMode = false;
	
	/*测试模式*/
	public static boolean isTestMode = false;
}

/*
 * Holds a shared activity and debug flag, null and false until set.
 */
package com.qualelio.login;

import android.app.Activity;

/** Set by the caller before the login Util helpers are used. */
public class LoginConfig {
	public static Activity activity;
	public static boolean isDebugMode;
}

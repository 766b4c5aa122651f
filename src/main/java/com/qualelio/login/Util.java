/*
 * Static helpers for the login code. The toast and lookup helpers resolve string resources by name
 * through LoginConfig.activity, so that field must be set before any of them runs. The JSON
 * readers fall back to "" or 0 instead of throwing. There is also debug-only logging, an MD5 hex
 * encoder and a fixed identifier string.
 */
package com.qualelio.login;

import android.util.Log;
import android.widget.Toast;

import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * message is a string resource name, not display text, so an unknown name shows an empty
	 * toast.
	 */
	public static void showToast(String message, int time) {
		Toast.makeText(LoginConfig.activity, getStringValue(message), time).show();
	}

	public static void log(String tag, String text) {
		// Writes at error level, and only while LoginConfig.isDebugMode is on.
		if (LoginConfig.isDebugMode) {
			Log.e(tag, text);
		}
	}

	public static String getStringValue(String key) {
		int stringID = LoginConfig.activity
				.getResources().getIdentifier(key, "string",
						LoginConfig.activity.getPackageName());
		Util.log("QualelioLoginUtil", LoginConfig.activity.getPackageName());
		String value = "";
		// getIdentifier returns 0 when no string resource has that name, so the method returns ""
		// rather than failing.
		if (stringID != 0)
			value = LoginConfig.activity.getString(stringID);
		return value;
	}

	public static void showLoginSuccessToast() {
		Toast.makeText(LoginConfig.activity,
				getStringValue("login_success"), Toast.LENGTH_SHORT).show();
		
	}
	
	public static void showLoginErrorToast() {
		Toast.makeText(LoginConfig.activity,
				getStringValue("login_error"), Toast.LENGTH_SHORT)
				.show();
	}
	
	public static void showLoginTimeoutToast() {
		Toast.makeText(LoginConfig.activity,
				getStringValue("login_timeout"), Toast.LENGTH_SHORT)
				.show();
	}
	
	public static String stringValueFromJson(String json,String key) {
		String strValue = "";
		// Null or brace-less input skips parsing, and malformed JSON is swallowed, so callers get
		// "" in both cases.
		if (json != null && json.indexOf("{") >= 0) {
			try {
				JSONObject o = new JSONObject(json);
				strValue = o.optString(key);
				if(strValue==null)
					strValue = "";
			} catch (JSONException ignore) {
			}
		}
		return strValue;
	}

	public static int intValueFromJson(String json,String key) {
		int intValue = 0;
		if (json != null && json.indexOf("{") >= 0) {
			try {
				JSONObject o = new JSONObject(json);
				// optInt yields 0 for a missing key or a value it cannot read as a number, so a
				// result of 0 cannot be told apart from a real zero.
				intValue = o.optInt(key);
			} catch (JSONException ignore) {
			}
		}
		return intValue;
	}
	
	
	
	public static String md5(String source) {
		char hexDigitsChar[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
				'9', 'a', 'b', 'c', 'd', 'e', 'f' };
		String result = null;
		try {
			byte[] strBytes = source.getBytes("UTF-8");
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(strBytes);
			byte[] digest = md.digest();
			char[] hexChars = new char[digest.length * 2];
			int idx = 0;
			for (int i = 0; i < digest.length; i++) {
				byte b = digest[i];
				// The byte is sign-extended to int, so the mask keeps only the high nibble. For
				// 0xA7 (-89) this gives 0xA and then 7, written "a7", and the 16-byte digest
				// becomes 32 lowercase hex characters.
				hexChars[idx++] = hexDigitsChar[b >>> 4 & 0xf];
				hexChars[idx++] = hexDigitsChar[b & 0xf];
			}
			result = new String(hexChars);
		} catch (Exception e) {
		}
		return result;
	}
	
	public static String qualelioUdid() {
		// 16-char buffer; the unused tail stays as '\0'
		char[] c = new char[] {'c','o','m','.','t','a','o','m','e','e','.','*','\0','\0','\0','\0'};
		// The String keeps the trailing '\0' characters, so its length is 16, not the length of
		// the visible text.
		String str = new String(c);
		return str;
	}
}

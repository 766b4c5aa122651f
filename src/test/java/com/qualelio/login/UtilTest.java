/*
 * Checks the login Util helpers once LoginConfig.activity is set. Strings are looked up by
 * resource name with "" for a missing name, and toasts show those strings. Logging happens only
 * while LoginConfig.isDebugMode is true. JSON helpers return "" on bad input and parse numeric
 * strings, and md5 gives lowercase hex and null for null.
 */
package com.qualelio.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void stringsToastsLogsJsonAndMd5() {
		LoginConfig.activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("登录成功", Util.getStringValue("login_success"));
		assertEquals("", Util.getStringValue("no_such_string"));
		Util.showLoginTimeoutToast();
		assertEquals("连接服务器超时，请稍后重试", ShadowToast.getTextOfLatestToast());
		Util.showToast("login_error", Toast.LENGTH_SHORT);
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());

		LoginConfig.isDebugMode = false;
		Util.log("UtilTest", "hidden");
		LoginConfig.isDebugMode = true;
		Util.log("UtilTest", "shown");
		LoginConfig.isDebugMode = false;
		// Only the message logged while debug mode was on reaches the log.
		assertEquals(1, ShadowLog.getLogsForTag("UtilTest").size());

		assertEquals("7", Util.stringValueFromJson("{\"a\":7}", "a"));
		assertEquals("", Util.stringValueFromJson("not json", "a"));
		assertEquals(7, Util.intValueFromJson("{\"a\":\"7\"}", "a"));
		// This is the lowercase hex MD5 digest of "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.md5("abc"));
		assertNull(Util.md5(null));
	}
}

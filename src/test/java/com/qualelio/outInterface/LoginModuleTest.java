/*
 * Checks LoginModule's login flows through LoginRig. It covers the first-login page, local logins
 * and the kept device id, sina and tencent sign-ins, silent and expired-token logins from history,
 * and error codes 2 (no network), 3 (timeout) and 1 (cancelled sign-in). Each test builds a fresh
 * rig, drives pages by view name, and reads outcomes in the order the listener heard them with
 * await(n). Afterwards it checks LoginInfo and the stored LoginFile slots. AccountParams.loginUrl
 * is static, so tests that change it restore it in finally.
 */
package com.qualelio.outInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.qualelio.common.CommonLayout;
import com.qualelio.common.CommonUtil;
import com.qualelio.data.AccountParams;
import com.qualelio.data.LoginFile;
import com.qualelio.data.SdCard;
import com.qualelio.data.StatInfo;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginModuleTest {

	@Test
	public void firstLoginPageOffersLocalSinaAndTencent() {
		LoginRig rig = new LoginRig();
		// a CommonLayout made before the first LoginModule (screen size known) must not leave it without one
		LoginModule.commonLayout = null;
		new CommonLayout(rig.activity);
		new LoginModule(rig.activity, rig.layout, rig);
		LoginModule.doLogin();
		LoginRig.idle();
		assertNotNull(rig.view("firstLoginLayout"));
		for (String icon : new String[] { "local_h", "sina_h", "tencent_h" }) {
			// Each platform icon must be wired to a click listener.
			assertTrue(icon, rig.view(icon).hasOnClickListeners());
		}
		rig.click("local_h");
		assertNotNull(rig.view("localLoginLayout"));
		// Opening the local page reports nothing to the listener yet.
		assertTrue(rig.events.isEmpty());
	}

	@Test
	public void localLoginIsRecordedAndKeepsTheUdid() throws Exception {
		LoginRig rig = new LoginRig();
		String userid = rig.localLogin();
		LoginFile file = new LoginFile(rig.activity);
		assertEquals("local", LoginInfo.getPlat());
		assertEquals(CommonUtil.model, LoginInfo.getNick());
		// Slot 1 is the first login record, kept under keys starting with seq_1_.
		assertEquals(userid, rig.slot(1, "userid"));
		assertTrue(file.getIsLocalLogined());
		String udid = file.getUdid();
		// The device id LoginRig sets starts with 86, so the udid comes from the device.
		assertTrue(udid.startsWith("86"));
		assertEquals(udid, SdCard.getUdid());
		// the kept udid is the account: the same user id on the next login
		LoginModule.doLogin();
		assertEquals("complete " + userid, rig.await(2));

		StatInfo stat = LoginInfo.getStatInfo(rig.activity);
		assertEquals(rig.activity.getPackageName(), stat.getGame_name());
		// The resolution is expected in the form (480*800).
		assertTrue(stat.getResolution(), stat.getResolution().matches("\\(\\d+\\*\\d+\\)"));
		// The sandbox's default locale is English.
		assertEquals("en", stat.getLanguage());
		assertFalse(stat.getOs().isEmpty());
	}

	@Test
	public void sinaLoginFetchesNickThenUserId() throws Exception {
		final LoginRig rig = new LoginRig();
		String name = LoginRig.unique("新浪用户");
		LoginModule.doLogin();
		LoginRig.idle();
		rig.click("sina_h");
		rig.signIn(name);
		assertTrue(rig.await(1).startsWith("complete "));
		assertEquals("sina", LoginInfo.getPlat());
		assertEquals(name, LoginInfo.getNick());
		LoginFile file = new LoginFile(rig.activity);
		assertEquals(name, rig.slot(1, "name"));
		// The stored token is non-empty and expires in the future.
		assertFalse(file.getAccess_token(1).isEmpty());
		assertTrue(file.getExpiresTime(1) > System.currentTimeMillis());

		final String[] head = new String[1];
		LoginInfo.getHeadUrl(rig.activity, new HeadUrlRedirectListener() {
			public void onComplete(String url) {
				head[0] = url;
				rig.events.add("head");
			}

			public void onErro() {
				rig.events.add("no head");
			}
		});
		// The head URL arrives as the second outcome, which this listener adds to the rig's
		// events.
		assertEquals("head", rig.await(2));
		// The URL is built from the uid stored in slot 1.
		assertEquals("http://img.example/sina/" + file.getOtherUid(1) + ".png", head[0]);
	}

	@Test
	public void tencentLoginThenTencentNickOnTheNextLogin() throws Exception {
		LoginRig rig = new LoginRig();
		String name = LoginRig.unique("qq");
		LoginModule.doLogin();
		LoginRig.idle();
		rig.click("tencent_h");
		rig.signIn(name);
		String first = rig.await(1);
		assertTrue(first.startsWith("complete "));
		assertEquals("tencent", LoginInfo.getPlat());
		assertEquals(name, LoginInfo.getNick());
		assertEquals(32, new LoginFile(rig.activity).getOtherUid(1).length());
		// valid token: TencentNick asks user/info for the nick, no sign-in
		LoginModule.doLogin();
		// The second login reports the same user id as the first.
		assertEquals(first, rig.await(2));
		assertFalse(rig.signInShowing());
	}

	@Test
	public void laterLoginsSilentExpiredAndFromHistory() throws Exception {
		LoginRig rig = new LoginRig();
		String local = rig.localLogin();
		LoginModule.doLogout();
		LoginRig.idle();
		assertNotNull(rig.view("loginHistoryLayout"));
		rig.click("sina");
		String name = LoginRig.unique("weibo");
		rig.signIn(name);
		// substring(9) drops "complete " and keeps the user id.
		String sina = rig.await(2).substring(9);

		// valid token: logs in again without a page or a sign-in
		rig.layout.removeAllViews();
		LoginModule.doLogin();
		assertEquals("complete " + sina, rig.await(3));
		assertFalse(rig.signInShowing());
		// Nothing was added to the emptied layout, so no page was shown.
		assertEquals(0, rig.layout.getChildCount());

		// expired token: signs in again
		LoginFile file = new LoginFile(rig.activity);
		// Rewrites slot 2's sina record with an expiry one second in the past, keeping its token
		// and uid.
		file.addLoginRecord("sina", name, sina, file.getAccess_token(2), file.getOtherUid(2), System.currentTimeMillis() - 1000);
		LoginModule.doLogin();
		rig.signIn(name);
		// It is the same account, so the user id is the same as before.
		assertEquals("complete " + sina, rig.await(4));

		// after logout the history lists the accounts newest first; a row logs in
		LoginModule.doLogout();
		LoginRig.idle();
		ViewGroup rows = (ViewGroup) rig.view("scrollL");
		// There are two rows, not three, because the repeated sina logins share one row.
		assertEquals(2, rows.getChildCount());
		// Each row's second child is its name text.
		assertEquals(name, ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(1)).getText().toString());
		assertEquals(CommonUtil.model, ((TextView) ((ViewGroup) rows.getChildAt(1)).getChildAt(1)).getText().toString());
		rows.getChildAt(1).performClick();
		assertEquals("complete " + local, rig.await(5));
		assertEquals("local", LoginInfo.getPlat());
		// Logging in from history clears the logout flag.
		assertFalse(file.getIsLogout());
	}

	@Test
	public void noNetworkReportsCode2OnTheFirstLoginPage() throws Exception {
		LoginRig rig = new LoginRig();
		String url = AccountParams.loginUrl;
		// Nothing is expected to listen on port 1, so the request fails to connect.
		AccountParams.loginUrl = "http://127.0.0.1:1/login";
		try {
			LoginModule.doLogin();
			LoginRig.idle();
			rig.click("local_h");
			rig.click("box_bh");
			assertEquals("erro 2", rig.await(1));
			// The failure object names the URL that failed.
			assertEquals(AccountParams.loginUrl, rig.fail.getUrl());
		} finally {
			AccountParams.loginUrl = url;
		}
		assertNotNull(rig.view("firstLoginLayout"));
		// A failed first login leaves the first-login flag set.
		assertTrue(new LoginFile(rig.activity).getIsFirstLogin());
	}

	@Test
	public void timeoutReportsCode3OnTheHistoryPage() throws Exception {
		LoginRig rig = new LoginRig();
		rig.localLogin();
		String url = AccountParams.loginUrl;
		// This socket listens but never replies, so the login request times out. Port 0 picks a
		// free port, and try-with-resources closes it.
		try (ServerSocket silent = new ServerSocket(0)) {
			AccountParams.loginUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/login";
			LoginModule.doLogin();
			assertEquals("timeout 3", rig.await(2));
		} finally {
			AccountParams.loginUrl = url;
		}
		assertEquals("连接服务器超时，请稍后重试", rig.fail.getErroMessage());
		assertNotNull(rig.view("loginHistoryLayout"));
	}

	@Test
	public void cancelledSignInReportsCode1() throws Exception {
		LoginRig rig = new LoginRig();
		LoginModule.doLogin();
		LoginRig.idle();
		rig.click("tencent_h");
		// null presses the dialog's negative button.
		rig.signIn(null);
		assertEquals("erro 1", rig.await(1));
		// The failed step is reported as authorize.
		assertEquals("authorize", rig.fail.getMethod());
		assertNotNull(rig.view("firstLoginLayout"));
		assertNull(rig.view("loginHistoryLayout"));
	}
}

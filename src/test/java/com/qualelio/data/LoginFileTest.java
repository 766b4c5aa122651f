/*
 * Checks LoginFile's login history, stored in the "loginFile" shared preferences under ten slots
 * named seq_1 to seq_10. Adding a record appends it, moves a repeat of the same account to the
 * end, and drops slot 1 once all ten are full. Deleting a slot shifts the later slots up one. Each
 * test reads the raw slot names through slots() to see the order.
 */
package com.qualelio.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginFileTest {
	private final LoginFile file = new LoginFile(RuntimeEnvironment.getApplication());

	/**
	 * Lists slots 1 to 10 with "" for empty ones, each followed by a comma, so ten commas always
	 * appear.
	 */
	private String slots() {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 10; i++) {
			sb.append(RuntimeEnvironment.getApplication().getSharedPreferences("loginFile", Context.MODE_PRIVATE).getString("seq_" + i + "_name", "")).append(',');
		}
		return sb.toString();
	}

	private void add(String name) {
		// The expiry stored is the name's length, so each record's slot can be checked from its
		// expiry.
		file.addLoginRecord("sina", name, "id-" + name, "token-" + name, "uid-" + name, name.length());
	}

	@Test
	public void historyKeepsOrderMovesRepeatsAndHoldsTen() {
		assertTrue(file.getIsFirstLogin());
		assertEquals("", file.getNowUserPlat());
		add("a");
		add("bb");
		add("ccc");
		assertFalse(file.getIsFirstLogin());
		assertEquals("a,bb,ccc,,,,,,,,", slots());
		add("a");
		// Adding "a" again takes it out of slot 1 and puts it last, and it becomes the current
		// user.
		assertEquals("bb,ccc,a,,,,,,,,", slots());
		assertEquals("a", file.getNowUserNick());
		assertEquals("token-a", file.getAccess_token(3));
		assertEquals("uid-a", file.getOtherUid(3));
		assertEquals(Long.valueOf(1), file.getExpiresTime(3));
		for (String n : new String[] { "d", "e", "f", "g", "h", "i", "j", "k" }) {
			add(n);
		}
		// Eight more names make eleven, so bb drops out of slot 1; ccc now sits there with expiry
		// 3.
		assertEquals("ccc,a,d,e,f,g,h,i,j,k,", slots());
		assertEquals(Long.valueOf(3), file.getExpiresTime(1));
		// a local account with the same user id is another account
		file.addLoginRecord("local", "phone", "id-k", "", "", 0);
		// Same user id under another platform counts as a new record, so it is appended and pushes
		// out ccc.
		assertEquals("a,d,e,f,g,h,i,j,k,phone,", slots());
		assertEquals("local", file.getNowUserPlat());
	}

	@Test
	public void deleteClosesTheGap() {
		add("a");
		add("bb");
		add("ccc");
		file.delteLoginHistory(2);
		// Deleting slot 2 moves ccc up with its token and expiry and clears slot 3; the next add
		// fills slot 3.
		assertEquals("a,ccc,,,,,,,,,", slots());
		assertEquals("token-ccc", file.getAccess_token(2));
		assertEquals(Long.valueOf(3), file.getExpiresTime(2));
		assertEquals("", file.getAccess_token(3));
		add("d");
		assertEquals("a,ccc,d,,,,,,,,", slots());
	}
}

/*
 * Persists the current login and a ten-slot history in private preferences, with separate keys for
 * flags, the udid, a bound nickname and share tokens. addLoginRecord keeps the history free of
 * duplicate accounts by deleting and shifting before it appends, and every write commits at once.
 * Missing strings read as empty and missing longs as zero.
 */
package com.qualelio.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地登录记录,保存在SharedPreferences "loginFile"中。
 * 历史记录槽1..10依次填充,槽号越大越新(页面从10往1显示);
 * 每个槽保存 seq_n_userid、seq_n_plat、seq_n_name、seq_n_token、seq_n_uid、seq_n_expires。
 */
public class LoginFile {
	private static final int SLOTS = 10;
	/**
	 * The field order matches the values array in addLoginRecord; expires is kept separately as a
	 * long.
	 */
	private static final String[] FIELDS = { "userid", "plat", "name", "token", "uid" };

	private SharedPreferences preferences;

	public LoginFile(Context context) {
		preferences = context.getSharedPreferences("loginFile", Context.MODE_PRIVATE);
	}

	/**
	 * 记录一次登录:设为当前账号,并放入最新的槽;已在列表中的账号移到最新的槽,满10个时丢弃最旧的。
	 */
	public void addLoginRecord(String plat, String name, String userid, String token, String uid, long expires) {
		// An account matches only when both userid and plat match, so the same userid on two
		// platforms fills two slots.
		for (int i = 1; i <= SLOTS; i++) {
			if (userid.equals(getString("seq_" + i + "_userid")) && plat.equals(getString("seq_" + i + "_plat"))) {
				delteLoginHistory(i);
				break;
			}
		}
		// Only a full list, with slot 10 taken, drops slot 1; after a duplicate was removed slot
		// 10 is free again, so nothing else is lost.
		if (!"".equals(getString("seq_" + SLOTS + "_userid"))) {
			delteLoginHistory(1);
		}
		int seq = 1;
		// Slots fill from 1 without gaps, so the first empty userid marks the next slot; with
		// slots 1 to 4 used, seq ends at 5.
		while (!"".equals(getString("seq_" + seq + "_userid"))) {
			seq++;
		}
		String[] values = { userid, plat, name, token, uid };
		SharedPreferences.Editor editor = preferences.edit();
		for (int f = 0; f < FIELDS.length; f++) {
			editor.putString("seq_" + seq + "_" + FIELDS[f], values[f]);
			editor.putString("now_" + FIELDS[f], values[f]);
		}
		editor.putLong("seq_" + seq + "_expires", expires);
		editor.putLong("now_expires", expires);
		// Also records that a login has happened; getIsFirstLogin reads true until this is
		// written.
		editor.putBoolean("isFirstLogin", false);
		editor.commit();
	}

	/**
	 * 删除一个历史槽,其后的槽依次前移。
	 */
	public void delteLoginHistory(int seq) {
		SharedPreferences.Editor editor = preferences.edit();
		for (int i = seq; i <= SLOTS; i++) {
			for (String field : FIELDS) {
				// Reads come from the committed preferences, not the pending editor, so each slot
				// copies its successor's old value; deleting slot 3 of 5 filled slots moves 4 to 3
				// and 5 to 4 and leaves 5 empty. Slot 10 is always cleared.
				editor.putString("seq_" + i + "_" + field, i < SLOTS ? getString("seq_" + (i + 1) + "_" + field) : "");
			}
			editor.putLong("seq_" + i + "_expires", i < SLOTS ? preferences.getLong("seq_" + (i + 1) + "_expires", 0) : 0);
		}
		editor.commit();
	}

	public String getAccess_token(int seq) {
		return getString("seq_" + seq + "_token");
	}

	public String getOtherUid(int seq) {
		return getString("seq_" + seq + "_uid");
	}

	public Long getExpiresTime(int seq) {
		return preferences.getLong("seq_" + seq + "_expires", 0);
	}

	public String getNowUserPlat() {
		return getString("now_plat");
	}

	public String getNowUserNick() {
		return getString("now_name");
	}

	public String getNowUserAccess_token() {
		return getString("now_token");
	}

	public Long getNowUserExpiresTime() {
		return preferences.getLong("now_expires", 0);
	}

	public String getNowUserUid() {
		return getString("now_uid");
	}

	public boolean getIsFirstLogin() {
		return preferences.getBoolean("isFirstLogin", true);
	}

	public boolean getIsLogout() {
		return preferences.getBoolean("isLogout", false);
	}

	public void addLogout() {
		preferences.edit().putBoolean("isLogout", true).commit();
	}

	public void updataIsLogout() {
		preferences.edit().putBoolean("isLogout", false).commit();
	}

	public boolean getIsLocalLogined() {
		return preferences.getBoolean("isLocalLogined", false);
	}

	public void updataIsLocalLogined() {
		preferences.edit().putBoolean("isLocalLogined", true).commit();
	}

	public void addUdid(String udid) {
		preferences.edit().putString("udid", udid).commit();
	}

	public String getUdid() {
		return getString("udid");
	}

	public void addBindedNick(String nick) {
		preferences.edit().putString("bindedNick", nick).commit();
	}

	public String getBindedNick() {
		return getString("bindedNick");
	}

	public void addLocalShareSina(String token, Long expiresTime) {
		preferences.edit().putString("localShareSinaToken", token).putLong("localShareSinaExpires", expiresTime).commit();
	}

	public String getLocalShareSinaToken() {
		return getString("localShareSinaToken");
	}

	public Long getLocalShareSinaExpiresTime() {
		return preferences.getLong("localShareSinaExpires", 0);
	}

	public void addLocalShareTencent(String token, Long expiresTime) {
		preferences.edit().putString("localShareTencentToken", token).putLong("localShareTencentExpires", expiresTime).commit();
	}

	private String getString(String key) {
		return preferences.getString(key, "");
	}
}

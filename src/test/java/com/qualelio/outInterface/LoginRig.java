/*
 * Hosts the login SDK for tests. The constructor sets up a plain activity with a RelativeLayout
 * and grants phone-state permission with a new device id each time. It also sets the LoginParams
 * keys and registers the rig as the RedirectListener of a new LoginModule. Listener callbacks
 * append to events, so tests read outcomes by position with await(n). Helpers find views by
 * resource name, answer the sign-in dialog, and run the main looper.
 */
package com.qualelio.outInterface;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** A host activity with the login SDK in a RelativeLayout; records what the RedirectListener hears. */
public class LoginRig implements RedirectListener {
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	public final RelativeLayout layout = new RelativeLayout(activity);
	/**
	 * Written from callbacks and read by the polling test thread, so it uses a copy-on-write list.
	 */
	public final List<String> events = new CopyOnWriteArrayList<String>();
	/**
	 * Holds the last failure reported, made volatile for the same reason.
	 */
	public volatile LoginFailObject fail;

	/** A device with its own id, so the account server sees a new local account. */
	public LoginRig() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// System.nanoTime makes each rig's device id distinct: 86 followed by the current
		// nanosecond count.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("86" + System.nanoTime());
		activity.setContentView(layout);
		LoginParams.folderName = "qualelio_login";
		LoginParams.sinaAppKey = "sina-key";
		LoginParams.tencentAppKey = "tencent-key";
		SilentLogin.loginFlag = "login";
		new LoginModule(activity, layout, this);
	}

	public void onComplete(String userid, String session) {
		events.add("complete " + userid);
	}

	public void onErro(LoginFailObject lfo) {
		fail = lfo;
		// A null failure is recorded as "erro null" rather than throwing.
		events.add("erro " + (lfo == null ? null : lfo.getErroCode()));
	}

	public void onConnectTimeout(LoginFailObject lfo) {
		fail = lfo;
		events.add("timeout " + lfo.getErroCode());
	}

	public int id(String name) {
		// Looks the id up by name in the app's resources, so tests can name views by their layout
		// ids.
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	public View view(String name) {
		return layout.findViewById(id(name));
	}

	public void click(String name) {
		// Any work the click posts runs before the helper returns.
		view(name).performClick();
		idle();
	}

	/** Answers the open sign-in dialog with an account name (or Cancel when null). */
	public void signIn(String account) {
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("sign-in dialog", dialog != null && dialog.isShowing());
		if (account == null) {
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		} else {
			((EditText) shadowOf(dialog).getView()).setText(account);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		idle();
	}

	public boolean signInShowing() {
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing();
	}

	/** Runs the main looper until the listener has heard n outcomes; returns the last. */
	public String await(int n) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		// Polls every 10 ms for up to 20 s, running posted UI work on each pass. A final idle
		// flushes whatever arrived last.
		while (events.size() < n && System.currentTimeMillis() < deadline) {
			idle();
			Thread.sleep(10);
		}
		idle();
		// When fewer than n outcomes came, the failure lists all events. Outcome n is at index n -
		// 1.
		assertTrue("outcome " + n + " of " + events, events.size() >= n);
		return events.get(n - 1);
	}

	public static String unique(String name) {
		// Appends up to eight digits of nanoTime so each run uses a new account name, such as
		// qq12345678.
		return name + System.nanoTime() % 100000000;
	}

	/** Logs in with the device's local account from the first-login page; returns its user id. */
	public String localLogin() throws InterruptedException {
		// Counts from the current number of events, so the helper still works after earlier
		// logins.
		int n = events.size() + 1;
		LoginModule.doLogin();
		idle();
		click("local_h");
		click("box_bh");
		String done = await(n);
		assertTrue(done, done.startsWith("complete "));
		// Drops the nine characters of "complete ".
		return done.substring(9);
	}

	public String slot(int n, String field) {
		// Login records live in the loginFile preferences under keys such as seq_1_userid.
		return activity.getSharedPreferences("loginFile", Context.MODE_PRIVATE).getString("seq_" + n + "_" + field, "");
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

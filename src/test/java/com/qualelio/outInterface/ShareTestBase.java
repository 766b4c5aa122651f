/*
 * Shared fixture for the share tests. start builds a Robolectric activity whose content is a bare
 * RelativeLayout and sets up a LoginModule on it. signIn runs the Sina or Tencent authorize call,
 * answers its name dialog and stores the resulting token in the static ClassStore.accessToken,
 * where later calls in the test pick it up. until pumps the main looper until a condition holds,
 * so callbacks from background threads can land. The timeline helpers read back over plain HTTP
 * what an account has posted, keyed by its token.
 */
package com.qualelio.outInterface;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.qualelio.data.ClassStore;
import com.weibo.android.Oauth2AccessToken;
import com.weibo.android.TencentWeibo;
import com.weibo.android.Weibo;
import com.weibo.android.WeiboAuthListener;
import com.weibo.android.WeiboDialogError;
import com.weibo.android.WeiboException;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** An activity with the game's layout and a LoginModule, sign-in through the stand-in's dialog, waiting. */
abstract class ShareTestBase {
	Activity activity;
	RelativeLayout layout;
	/**
	 * Each WeiboRedirectListener callback appends its name here in arrival order. Tests expect two
	 * per share, such as dismiss then complete.
	 */
	final List<String> events = new ArrayList<String>();
	final WeiboRedirectListener listener = new WeiboRedirectListener() {
		public void onComplete() { events.add("complete"); }
		public void onErro() { events.add("erro"); }
		public void onDismiss() { events.add("dismiss"); }
	};

	void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new RelativeLayout(activity);
		activity.setContentView(layout);
		// The instance is discarded, so only the side effects of constructing it on the activity
		// and layout matter here.
		new LoginModule(activity, layout, null);
	}

	/**
	 * Checks done every 20 ms and idles the main looper between checks so posted callbacks run. It
	 * fails with "timed out" once 20 s have passed; background threads keep working during each
	 * sleep.
	 */
	static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Types name into the sign-in dialog that is showing and presses OK. */
	static void answerSignIn(String name) {
		// Runs anything still queued on the main looper, so the latest dialog is the one waiting
		// for an answer.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the OK click posted, so callers can check its outcome straight away.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Signs name in on plat ("sina"/"tencent") and makes it ClassStore's token. */
	Oauth2AccessToken signIn(String plat, String name) {
		// A one-element array lets the anonymous listener hand the Bundle out. If the dialog ends
		// other than through onComplete, values[0] stays null and the getString calls below throw.
		final Bundle[] values = new Bundle[1];
		WeiboAuthListener l = new WeiboAuthListener() {
			public void onComplete(Bundle v) { values[0] = v; }
			public void onError(WeiboDialogError e) { }
			public void onCancel() { }
			public void onWeiboException(WeiboException e) { }
		};
		if ("sina".equals(plat)) {
			Weibo.getInstance("", "").authorize(activity, l);
		} else {
			TencentWeibo.getInstance("", "").authorize(activity, l);
		}
		answerSignIn(name);
		Bundle v = values[0];
		// Sina reports the account id as uid and Tencent as openid. Either one becomes the token's
		// uid, which tencentTimeline later sends back as openid.
		ClassStore.accessToken = new Oauth2AccessToken(v.getString("access_token"), v.getString("expires_in"),
				v.getString("sina".equals(plat) ? "uid" : "openid"));
		ClassStore.accessToken.setPlat(plat);
		return ClassStore.accessToken;
	}

	/** GET from the stand-in server (the read-back endpoints of what an account posted or follows). */
	static String get(String url) throws Exception {
		// try-with-resources closes the stream. A status of 400 or more makes openStream throw an
		// IOException, so no error body is returned.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String sinaTimeline(Oauth2AccessToken t) throws Exception {
		return get("https://api.weibo.com/2/statuses/user_timeline.json?access_token=" + t.getToken());
	}

	/**
	 * Unlike the Sina lookup, which needs only the token, Tencent also needs the openid, taken
	 * from the token's uid.
	 */
	static String tencentTimeline(Oauth2AccessToken t) throws Exception {
		return get("https://open.t.qq.com/api/statuses/broadcast_timeline?access_token=" + t.getToken() + "&openid=" + t.getUid());
	}

	/**
	 * Resolves the id by resource name at run time, so tests reach the share editor's views, such
	 * as weibosdk_btnSend, without the R class.
	 */
	View find(View root, String id) {
		return root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}
}

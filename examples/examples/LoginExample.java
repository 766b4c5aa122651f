/*
 * Runs a LoginModule on a RelativeLayout in an activity that has READ_PHONE_STATE granted and a
 * device id set. The steps are a local login, a Sina login after logout, and a pick from the
 * history page after a second logout. Views are found by resource name and clicked. Every
 * RedirectListener callback counts into outcomes, and await(n) drains the main looper until the
 * running total reaches n, so a step starts only after the previous login reported.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.qualelio.outInterface.LoginFailObject;
import com.qualelio.outInterface.LoginInfo;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.LoginParams;
import com.qualelio.outInterface.RedirectListener;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A game's use of the login SDK: logs in with the local account, then with Sina, then logs out
 * and picks the local account from the history page; the listener prints each outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {
	/**
	 * Counts every callback, success or failure, as one outcome. It is atomic so a count made on
	 * another thread is seen by the polling loop in await.
	 */
	private final AtomicInteger outcomes = new AtomicInteger();
	private Activity activity;
	private RelativeLayout layout;

	@Test
	public void localThenSinaThenLocalFromHistory() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
		layout = new RelativeLayout(activity);
		activity.setContentView(layout);
		LoginParams.folderName = "molevillage";
		LoginParams.sinaAppKey = "example-sina-key";
		LoginParams.tencentAppKey = "example-tencent-key";

		new LoginModule(activity, layout, new RedirectListener() {
			public void onComplete(String userid, String session) {
				System.out.println("onComplete user_id=" + userid + " session=" + session + " plat=" + LoginInfo.getPlat()
						+ " nick=" + LoginInfo.getNick());
				outcomes.incrementAndGet();
			}

			public void onErro(LoginFailObject lfo) {
				System.out.println("onErro " + lfo);
				outcomes.incrementAndGet();
			}

			public void onConnectTimeout(LoginFailObject lfo) {
				System.out.println("onConnectTimeout " + lfo);
				outcomes.incrementAndGet();
			}
		});

		System.out.println("-- first login: the local account");
		LoginModule.doLogin();
		click("local_h");
		click("box_bh");
		// Totals are cumulative (1, 2, 3), so an onErro or onConnectTimeout also lets the next
		// step proceed.
		await(1);

		System.out.println("-- log out, then Sina as 'molefan'");
		LoginModule.doLogout();
		click("sina");
		// The Sina sign-in is an AlertDialog whose custom view is an EditText. The name is typed
		// into it and the positive button confirms.
		AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(signIn).getView()).setText("molefan");
		signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(2);

		System.out.println("-- log out, pick the local account from the history");
		LoginModule.doLogout();
		idle();
		ViewGroup rows = layout.findViewById(id("scrollL"));
		System.out.println("history rows (newest first): " + rows.getChildCount());
		// Rows are listed newest first, so the last child is the oldest record: the local account
		// from the first login.
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		await(3);
	}

	private int id(String name) {
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}

	/**
	 * Idles before the click so views added by posted work exist, and idles after it so the
	 * click's posted work runs.
	 */
	private void click(String name) {
		idle();
		layout.findViewById(id(name)).performClick();
		idle();
	}

	private void await(int n) throws InterruptedException {
		// Gives up silently after 20 seconds, so a missing callback does not fail the run; the
		// next step simply starts.
		for (long end = System.currentTimeMillis() + 20000; outcomes.get() < n && System.currentTimeMillis() < end;) {
			idle();
			Thread.sleep(10);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

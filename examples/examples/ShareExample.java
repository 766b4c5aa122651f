/*
 * A player with a local login record shares to Sina Weibo three times through ShareWeibo and
 * LoginInfo. onComplete and onErro each add one to outcomes; onDismiss does not. until drains the
 * main looper until a condition holds or 20 seconds pass, so each step waits for its own running
 * total of 1, 2 and then 3. At the end the Sina token saved in LoginFile is used to fetch the
 * user's timeline from the Weibo API and print what was posted.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.qualelio.common.CommonProgressDialog;
import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.LoginInfo;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.ShareWeibo;
import com.qualelio.outInterface.WeiboRedirectListener;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A player on a local account shares to Sina Weibo: a text (signing in to Sina first), a text with a
 * picture, then a text to two friends picked on the friends page; prints each outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExample {
	private Activity activity;
	/**
	 * Running total of finished shares. The steps wait for 1, 2 and 3 in turn.
	 */
	private int outcomes;

	private final WeiboRedirectListener listener = new WeiboRedirectListener() {
		public void onComplete() { System.out.println("  onComplete"); outcomes++; }
		public void onErro() { System.out.println("  onErro"); outcomes++; }
		public void onDismiss() { System.out.println("  onDismiss"); }
	};

	/**
	 * Returns silently when time runs out, so a share that never reports does not stop the
	 * following steps.
	 */
	private void until(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private View find(View root, String id) {
		return root.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	/**
	 * Prints the editor text and remaining-character label as the send screen shows them, clicks
	 * send, then waits for the total given as outcome.
	 */
	private void send(RelativeLayout layout, int outcome) throws InterruptedException {
		System.out.println("  editor shows \"" + ((EditText) find(layout, "weibosdk_etEdit")).getText() + "\", "
				+ ((android.widget.TextView) find(layout, "weibosdk_tv_text_limit")).getText() + " characters left");
		find(layout, "weibosdk_btnSend").performClick();
		until(() -> outcomes == outcome);
	}

	@Test
	public void share() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		RelativeLayout layout = new RelativeLayout(activity);
		activity.setContentView(layout);
		new LoginModule(activity, layout, null);
		new LoginFile(activity).addLoginRecord("local", "小鼹鼠", "10001", "", "", 0);
		new ShareWeibo(listener, layout);

		System.out.println("1. share a text (no Sina token yet: the Sina sign-in comes first)");
		// The third argument is empty here. Step 2 passes a file path in it to attach a picture.
		ShareWeibo.share("local", "我在鼹鼠庄园种了一片萝卜", "");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(signIn).getView()).setText("小鼹鼠");
		signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		send(layout, 1);

		System.out.println("2. share a text with a picture");
		// The picture is copied from a source-tree path relative to the working directory, so the
		// run must start from the project root.
		File pic = File.createTempFile("farm", ".png");
		Files.copy(new File("src/main/res/drawable/default_head.png").toPath(), pic.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		ShareWeibo.share("local", "看看我的庄园", pic.getPath());
		send(layout, 2);

		System.out.println("3. share to two friends");
		LoginInfo.toFriendsMicroBlog(activity, "来我的庄园做客吧", listener);
		Dialog page = null;
		// The last shown dialog that is not CommonProgressDialog.progressDialog is taken as the
		// friends page. page stays null if there is none.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			page = d != CommonProgressDialog.progressDialog ? d : page;
		}
		GridView grid = (GridView) find(page.getWindow().getDecorView(), "grid");
		// The grid gets its adapter only after the friends list has loaded, so the count is read
		// after this wait.
		until(() -> grid.getAdapter() != null);
		System.out.println("  friends page shows " + grid.getAdapter().getCount() + " followers, the first five picked");
		// Clicks positions 2, 3 and 4, building each item's view to pass as the clicked view.
		for (int pos = 2; pos < 5; pos++) {
			grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		}
		find(page.getWindow().getDecorView(), "send").performClick();
		until(() -> outcomes == 3);

		// The token read here is the one stored by the Sina sign-in in step 1.
		String token = new LoginFile(activity).getLocalShareSinaToken();
		try (InputStream in = new URL("https://api.weibo.com/2/statuses/user_timeline.json?access_token=" + token).openStream()) {
			System.out.println("posted on Sina Weibo, newest first: " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}

/*
 * Opens the feedback forum for user "10003" from a plain activity. PostRecordingShadowWebView
 * replaces the web view shadow, so the page request is recorded rather than loaded. The method
 * then drains the main looper, takes the latest dialog and its view named "webview", and prints
 * the recorded URL and the body decoded as UTF-8.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import com.qualelio.android.feedback.Forum;
import com.qualelio.android.feedback.PostRecordingShadowWebView;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** Opens the feedback forum for a user from an activity and prints what its web view was given. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingShadowWebView.class)
public class ForumExample {
	@Test
	public void openForum() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Forum.getMainPage(activity, "10003", "7");
		// Runs any work that getMainPage posted to the main thread before the dialog is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The id is resolved by name at run time. getIdentifier returns 0 when no resource has
		// that name.
		WebView webView = dialog.findViewById(activity.getResources()
				.getIdentifier("webview", "id", activity.getPackageName()));
		PostRecordingShadowWebView web = Shadow.extract(webView);
		System.out.println("forum dialog showing: " + dialog.isShowing());
		System.out.println("POST " + web.postedUrl);
		System.out.println("body: " + new String(web.postedData, StandardCharsets.UTF_8));
	}
}

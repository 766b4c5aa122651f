/*
 * Runs the MoleVillage activity, set up by ShellTest, and drives the AndroidControl entry points
 * the engine calls. Most of them post work to the main thread, so a test calls idle() before
 * checking views or dialogs. Results the engine must hear are checked by the line passed to
 * awaitOutput. Views sit in a CustomRelativeLayout whose first child is the EngineGLSurfaceView
 * shared through PaymentModule.glView. Payment setup, analytics and static touch flags are shared
 * state, so the tests read and reset them directly.
 */
package com.qualelio.molevillage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.qualelio.AnalyseMain.AnalyseManager;
import com.qualelio.AnalyseMain.MsgInfo;
import com.qualelio.android.pay.PaymentViewController;
import com.qualelio.android.pay.User;
import com.qualelio.android.pay.YeepayPayment;
import com.qualelio.pay.PayConfig;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import engine.EngineGLSurfaceView;

public class MoleVillageTest extends ShellTest {

	private CustomRelativeLayout layout() {
		// The content root's first child is the CustomRelativeLayout that holds the engine view
		// and any edit fields.
		return (CustomRelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startShowsTheEngineViewAndSetsTheServicesGoing() throws Exception {
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		assertEquals(MoleVillage.class.getName(), launch.getComponent().getClassName());
		View glView = layout().getChildAt(0);
		assertTrue(glView instanceof EngineGLSurfaceView);
		assertSame(glView, PaymentModule.glView);
		assertSame(activity, PayConfig.activity);
		assertEquals(PaymentModule.GAME_ID, PayConfig.gameId);
		assertTrue(PaymentModule.getInstance().payDelegate instanceof PaymentViewController);
		assertEquals(1, SystemInfo.getChannelId());
		// Starting the activity asks for the notification permission and nothing else.
		assertArrayEquals(new String[] { Manifest.permission.POST_NOTIFICATIONS },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		// the engine's callbacks run on its GL thread
		AndroidControl.onMusicCompletion();
		awaitOutput("[engine] nativeOnMusicCompletion()");
		// the Yeepay plugin's answer comes back through the activity
		final int[] status = { -1 };
		new YeepayPayment(activity, new User("u1", PaymentModule.GAME_ID), (result, order) -> status[0] = result);
		// The result reaches YeepayPayment's static handler only through the activity's own
		// onActivityResult.
		shadowOf(activity).callOnActivityResult(YeepayPayment.ACTIVITY_REQUEST_ID, Activity.RESULT_OK,
				new Intent().putExtra("returnCode", "0").putExtra("requestId", "T1").putExtra("amount", "6.00"));
		assertEquals(0, status[0]);

		controller.pause().stop().destroy();
		// After destroy no receiver for "ExitApp" is left registered.
		for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
			assertFalse(receiver.intentFilter.hasAction("ExitApp"));
		}
	}

	@Test
	public void actionDialogButtonsReachTheEngineWithTheTag() throws Exception {
		AndroidControl.showActionDialog(7, "提示", "确定要离开吗？", "确定", "取消");
		idle();
		AlertDialog two = (AlertDialog) ShadowDialog.getLatestDialog();
		two.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		awaitOutput("[engine] nativeDialogNegativeClick(tag=7)");

		// An empty negative label hides that button, and either button sends the dialog's tag back
		// to the engine.
		AndroidControl.showActionDialog(8, "提示", "领取成功", "好", "");
		idle();
		AlertDialog one = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(View.GONE, one.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		one.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		awaitOutput("[engine] nativeDialogPositiveClick(tag=8)");
	}

	@Test
	public void editFieldLivesOnTheLayoutAndReportsItsImeAction() throws Exception {
		AndroidControl.createEditText(5, 10, 20, 200, 40, 18, 4, "昵称", "abc", 6, 2, 1, true,
				"message_board_hint", "message_board_text");
		// Creation is posted to the main thread, so before idle() the field does not exist yet and
		// the content reads as "".
		assertEquals("", AndroidControl.getEditTextContent(5));
		idle();
		EditText field = (EditText) layout().getChildAt(1);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) field.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(200, params.width);
		assertEquals("昵称", field.getHint().toString());
		// The hint color and the DONE action are applied by createEditText from its arguments.
		assertEquals(0xFF9E8A6E, field.getCurrentHintTextColor());
		assertEquals(EditorInfo.IME_ACTION_DONE, field.getImeOptions());
		assertEquals("abc", AndroidControl.getEditTextContent(5));

		AndroidControl.setEditTextContent(5, "你好世界呀");
		idle();
		// Five characters come back as four, so the field enforces a length limit.
		assertEquals("你好世界", AndroidControl.getEditTextContent(5));
		AndroidControl.hideAllEditText();
		idle();
		assertEquals(View.GONE, field.getVisibility());
		AndroidControl.showEditText(5, true, "新名字");
		idle();
		assertEquals(View.VISIBLE, field.getVisibility());
		// Showing a field also gives it focus, and the IME action is reported with the field's
		// tag.
		assertTrue(field.isFocused());
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		awaitOutput("[engine] nativeOnEditorAction(tag=5)");

		AndroidControl.clearEditText(5);
		idle();
		assertEquals("", field.getText().toString());
		AndroidControl.removeEditText(5);
		idle();
		assertNull(field.getParent());
		// Removing the field detaches it from the layout and returns focus to the engine view.
		assertTrue(PaymentModule.glView.isFocused());
	}

	@Test
	public void inputModesAndFlagsMapToInputTypes() {
		// Mode 1 with flag 4 gives email text in capitals. Mode 0 with flag -1 gives multi-line
		// text, and mode 3 gives a phone field.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS, EditTextWrapper.getInputType(1, 4));
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, EditTextWrapper.getInputType(0, -1));
		assertEquals(InputType.TYPE_CLASS_PHONE, EditTextWrapper.getInputType(3, -1));
		// a password replaces the variation, and keeps a numeric field numeric
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, EditTextWrapper.getInputType(4, 0));
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
				EditTextWrapper.getInputType(2, 0));
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				EditTextWrapper.getInputType(5, -1));
		// Only 4 is shown mapping to GO; 0 leaves the action unspecified.
		assertEquals(EditorInfo.IME_ACTION_GO, EditTextWrapper.getImeOptions(4));
		assertEquals(EditorInfo.IME_ACTION_UNSPECIFIED, EditTextWrapper.getImeOptions(0));
	}

	private boolean touchReachesEngine() {
		final boolean[] touched = new boolean[1];
		// Marks a hit only for ACTION_DOWN, and the |= keeps the mark once set.
		PaymentModule.glView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return touched[0] |= event.getActionMasked() == MotionEvent.ACTION_DOWN;
			}
		});
		long now = SystemClock.uptimeMillis();
		// The touch goes through the layout, so it reaches the engine view only when the layout
		// does not intercept it.
		layout().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
		return touched[0];
	}

	private void pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void loadingAndForcedInterceptionKeepTouchesAndBackFromTheGame() {
		AndroidControl.showLoading();
		// A second showLoading while one is showing opens no second dialog.
		AndroidControl.showLoading();
		idle();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals("加载中…", shadowOf(loading).getMessage().toString());
		// While the loading dialog shows, touches stop at the layout.
		assertFalse(touchReachesEngine());
		AndroidControl.hideLoading();
		idle();
		assertFalse(loading.isShowing());
		assertTrue(touchReachesEngine());

		AndroidControl.beginForceInterceptTouch();
		// The intercept is a flag, not a count: two begins are undone by a single end.
		AndroidControl.beginForceInterceptTouch();
		assertFalse(touchReachesEngine());
		pressBack();
		// Back is swallowed while touches are intercepted and finishes the activity once they are
		// released.
		assertFalse(activity.isFinishing());
		AndroidControl.endForceInterceptTouch();
		assertTrue(touchReachesEngine());
		pressBack();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void screenshotIsSavedAsPngAndReportedToTheEngine() throws Exception {
		AndroidControl.takeScreenshot();
		// Capture sets the intercept flag right away, and it is cleared once the path has been
		// reported.
		assertTrue(CustomRelativeLayout.isForceInterceptTouch);
		String out = awaitOutput("[engine] nativeOnTakeScreenshotCompleted(picturePath=");
		// "picturePath=" is 12 characters long, so the path runs from after it up to the closing
		// parenthesis.
		String path = out.substring(out.indexOf("picturePath=") + 12, out.indexOf(')', out.indexOf("picturePath=")));
		byte[] png = Files.readAllBytes(Paths.get(path));
		Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The saved PNG has the engine view's size.
		assertEquals(PaymentModule.glView.getWidth(), picture.getWidth());
		assertEquals(PaymentModule.glView.getHeight(), picture.getHeight());
		assertFalse(CustomRelativeLayout.isForceInterceptTouch);
	}

	@Test
	public void browserToastHelpStringsMusicAndClose() throws Exception {
		AndroidControl.openBrowser("http://www.example.com/news");
		AndroidControl.showToast("保存成功");
		AndroidControl.showHelpView("help/index.html");
		idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/news", browser.getDataString());
		// The browser intent is implicit, with no component, so the system picks the app.
		assertNull(browser.getComponent());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Dialog help = ShadowDialog.getLatestDialog();
		WebView web = (WebView) help.findViewById(SystemInfo.getId("help_webview"));
		// The help view loads the page from the app's assets.
		assertEquals("file:///android_asset/help/index.html", shadowOf(web).getLastLoadedUrl());
		help.findViewById(SystemInfo.getId("help_close")).performClick();
		assertFalse(help.isShowing());

		assertEquals("加载中…", AndroidControl.getStringValue("loading"));
		assertEquals("", AndroidControl.getStringValue("no_such_string"));
		AndroidControl.onMusicCompletion();
		awaitOutput("[engine] nativeOnMusicCompletion()");
		AndroidControl.closeApp();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void handlerDispatchesEachCodeToItsMethodAndIgnoresOthers() {
		// The handler is driven directly, without a looper, so each message takes effect at once.
		ACHandler handler = new ACHandler(new AndroidControl(activity, layout(), PaymentModule.glView));
		handler.handleMessage(Message.obtain(handler, ACHandler.HANDLER_SHOW_TOAST, "你好"));
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		handler.handleMessage(Message.obtain(handler, ACHandler.HANDLER_CREATE_EDITTEXT,
				new EditTextMessage(2, 0, 0, 100, 30, 12, 0, "", "甲", 6, -1, 0, false, "", "")));
		handler.handleMessage(Message.obtain(handler, ACHandler.HANDLER_SET_EDITTEXT, new SetEditTextMessage(2, "乙")));
		assertEquals("乙", AndroidControl.getEditTextContent(2));
		// The hide and remove messages take the tag as a string.
		handler.handleMessage(Message.obtain(handler, ACHandler.HANDLER_HIDE_EDITTEXT, "2"));
		assertEquals(View.GONE, layout().getChildAt(1).getVisibility());
		handler.handleMessage(Message.obtain(handler, 99, "ignored"));
		handler.handleMessage(Message.obtain(handler, ACHandler.HANDLER_REMOVE_EDITTEXT, "2"));
		// Unknown code 99 is ignored, and after removal only the engine view is left.
		assertEquals(1, layout().getChildCount());
	}

	@Test
	public void analyticsReachFlurryAndTheStatistics() {
		// The calls list is shared across tests, so it is cleared to make the indexes below start
		// at 0.
		FlurryAgent.calls.clear();
		Analytics.logEvent("OpenShop");
		Map<String, String> params = new HashMap<String, String>();
		params.put("product", "1002");
		Analytics.logEvent("Buy", params);
		Analytics.setUserID("u42");
		assertEquals("logEvent OpenShop", FlurryAgent.calls.get(0));
		assertTrue(FlurryAgent.calls.get(1).startsWith("logEvent Buy {"));
		// Events with parameters also carry the market channel id.
		assertTrue(FlurryAgent.calls.get(1).contains("Market_Channel_Id=1"));
		assertTrue(FlurryAgent.calls.get(1).contains("product=1002"));
		assertEquals("setUserId u42", FlurryAgent.calls.get(2));
		// The statistics side records the last event name with a "__count" suffix and the user id.
		assertEquals("Buy__count", MsgInfo.getEventName());
		assertEquals("u42", MsgInfo.getUserId());

		// offline, so records stay queued; the id the engine set outlives a pause and resume
		ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
				"com.qualelio.AnalyseMain.Http"), "isNetConnected", false);
		controller.pause().resume();
		Analytics.logEvent("Harvest", new HashMap<String, String>());
		Vector<?> queued = ReflectionHelpers.getField(ReflectionHelpers.getField(AnalyseManager.instance, "mDataMgr"),
				"mNoRunTimeDataVec");
		// The record queued after pause and resume still carries the id set before them.
		assertEquals("u42", ReflectionHelpers.getField(queued.lastElement(), "user_id"));
	}
}

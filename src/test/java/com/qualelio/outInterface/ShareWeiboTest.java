/*
 * Drives ShareWeibo end to end on the base fixture's layout. Each test creates a ShareWeibo, calls
 * the static share with a platform, text and picture path, then types and presses send through
 * views found by resource name. It then waits for the listener's events and reads the posted
 * status back from the account's timeline. Covered cases: the character counter and its refusals,
 * sign-in when no token is held, the saved local share token, and failures from a refused token or
 * an unreadable picture.
 */
package com.qualelio.outInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.weibo.android.Oauth2AccessToken;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareWeiboTest extends ShareTestBase {

	@Before
	public void setUp() {
		start();
	}

	/**
	 * Fills the editor and presses send as a player would; the outcome shows only through toasts,
	 * events and the layout.
	 */
	private void send(String text) {
		((EditText) find(layout, "weibosdk_etEdit")).setText(text);
		find(layout, "weibosdk_btnSend").performClick();
	}

	@Test
	public void sinaEditorCountsRefusesAndPostsText() throws Exception {
		Oauth2AccessToken token = signIn("sina", "分享者");
		new ShareWeibo(listener, layout);
		ShareWeibo.share("sina", "鼹鼠庄园真好玩", "");
		TextView counter = (TextView) find(layout, "weibosdk_tv_text_limit");
		// The counter shows characters left out of 140. The seven-character text gives 140 - 7 =
		// 133, and with an empty picture path the picture frame is expected to be GONE.
		assertEquals("133", counter.getText().toString());
		assertEquals(View.GONE, find(layout, "weibosdk_flPic").getVisibility());

		// 150 characters is 10 over the limit, so the counter is expected to read 10 in red. Send
		// then shows the over-140 toast instead of posting.
		char[] longText = new char[150];
		Arrays.fill(longText, '鼹');
		send(new String(longText));
		assertEquals("10", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		assertEquals("分享内容超过140字", ShadowToast.getTextOfLatestToast());
		// Empty text is refused with its own toast. Neither refusal reaches the listener, as the
		// empty events list shows.
		send("");
		assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
		assertTrue(events.isEmpty());

		// A valid post clears the layout at once, but the result arrives later. until pumps the
		// looper until dismiss and complete have both come in.
		send("今天收获了一百个萝卜");
		assertEquals(0, layout.getChildCount());
		until(() -> events.size() == 2);
		assertEquals(Arrays.asList("dismiss", "complete"), events);
		// pic_bytes 0 shows the status went out without a picture.
		assertTrue(sinaTimeline(token).startsWith("{\"statuses\":[{\"text\":\"今天收获了一百个萝卜\",\"pic_bytes\":0}"));
	}

	@Test
	public void tencentWithoutTokenAuthorizesThenPostsPicture() throws Exception {
		// With no stored token, sharing to tencent first opens the sign-in dialog, which
		// answerSignIn then fills.
		ClassStore.accessToken = null;
		File pic = File.createTempFile("shot", ".png");
		// Copies a drawable into a temp file, so the upload reads a real PNG from a plain file
		// path.
		Files.write(pic.toPath(), Files.readAllBytes(new File("src/main/res/drawable/default_head.png").toPath()));
		new ShareWeibo(listener, layout);
		ShareWeibo.share("tencent", "看我的庄园", pic.getPath());
		answerSignIn("腾讯玩家");
		assertEquals(View.VISIBLE, find(layout, "weibosdk_flPic").getVisibility());
		// Sends the prefilled text unchanged, so the timeline must hold it with pic_bytes equal to
		// the file's length.
		find(layout, "weibosdk_btnSend").performClick();
		until(() -> events.size() == 2);
		assertEquals(Arrays.asList("dismiss", "complete"), events);
		assertTrue(tencentTimeline(ClassStore.accessToken).contains("{\"text\":\"看我的庄园\",\"pic_bytes\":" + pic.length() + "}"));
	}

	@Test
	public void localAuthorizesOnceAndKeepsItsShareToken() throws Exception {
		new ShareWeibo(listener, layout);
		ShareWeibo.share("local", "第一次", "");
		answerSignIn("本地玩家");
		send("第一次分享");
		until(() -> events.size() == 2);
		// The local share token saved in LoginFile is a Sina token, as its sina. prefix shows.
		assertTrue(new LoginFile(activity).getLocalShareSinaToken().startsWith("sina."));

		// Clearing the token checks that the second local share reuses the saved one without any
		// dialog. The first post then shows up on the same account's timeline.
		ClassStore.accessToken = null;
		ShareWeibo.share("local", "第二次", "");
		send("第二次分享");
		until(() -> events.size() == 4);
		assertEquals(Arrays.asList("dismiss", "complete", "dismiss", "complete"), events);
		assertTrue(sinaTimeline(ClassStore.accessToken).contains("第一次分享"));
	}

	@Test
	public void refusedTokenReportsErro() throws Exception {
		// The server refuses this token, so the post gives dismiss then erro along with the
		// failure toast.
		ClassStore.accessToken = new Oauth2AccessToken("revoked", "3600", "1");
		new ShareWeibo(listener, layout);
		ShareWeibo.share("sina", "分享", "");
		send("分享");
		until(() -> events.size() == 2);
		assertEquals(Arrays.asList("dismiss", "erro"), events);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

		// a picture that can't be read fails the Tencent upload once, with no success after it
		signIn("tencent", "图片玩家");
		// A directory given as the picture path cannot be read as a file, so the Tencent upload
		// fails.
		ShareWeibo.share("tencent", "分享", Files.createTempDirectory("notapicture").toString());
		send("分享");
		until(() -> events.size() >= 4);
		// After four events, sleeps and idles once more so any late fifth callback would show up
		// in the exact list check below.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("dismiss", "erro", "dismiss", "erro"), events);
	}
}

/*
 * Tests the forum dialog. Forum.getMainPage must show a full-screen MainPage that POSTs a login
 * form to GlobalVars.FORUMURL and keeps link navigation inside its web view, and
 * Util.desEncryptCBC must round-trip through decrypt. PostRecordingShadowWebView replaces
 * WebView's shadow through @Config, so the POST body can be inspected.
 */
package com.qualelio.android.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostRecordingShadowWebView.class)
public class ForumTest {

	/**
	 * Reverses the form's encryption: DES in CBC mode with PKCS5 padding, using the first 8 bytes
	 * of GlobalVars.DES_KEY as both key and IV, applied to standard Base64 input.
	 */
	static String decrypt(String base64) throws Exception {
		byte[] key = GlobalVars.DES_KEY.getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(key, 0, 8));
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}

	@Test
	public void forumPagePostsLoginAndNavigates() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// this user's encrypted password holds a '+', which a form body must escape
		Forum.getMainPage(activity, "10003", "7");
		// Runs the work getMainPage posted to the main looper, so the dialog exists before it is
		// fetched.
		shadowOf(Looper.getMainLooper()).idle();
		MainPage page = (MainPage) ShadowDialog.getLatestDialog();
		assertTrue(page.isShowing());
		assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		PostRecordingShadowWebView web = Shadow.extract(page.webView);
		assertEquals(GlobalVars.FORUMURL, web.postedUrl);
		Map<String, String> form = new HashMap<>();
		// The body is parsed as a form: split on '&', then on the first '=', then URL-decoded. An
		// unescaped '+' would come back as a space and break decryption.
		for (String pair : new String(web.postedData, StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
		}
		assertEquals("10003", form.get("username"));
		// The password field is the username encrypted, so decrypting it must give 10003 back.
		assertEquals("10003", decrypt(form.get("password")));
		assertEquals("http://portal.example/bbs/forum.php?gid=7", form.get("referer"));

		// links open in the same web view; back, forward and the back key walk its history
		String threadA = "http://portal.example/bbs/thread-1.html", threadB = "http://portal.example/bbs/thread-2.html";
		// true means the client handled the link itself by loading it in this view.
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.webView, threadA));
		assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.webView, threadB));
		assertEquals(threadB, web.getLastLoadedUrl());
		web.pushEntryToHistory(threadA); // the shadow keeps no history of its own loads
		web.pushEntryToHistory(threadB);
		String pkg = activity.getPackageName();
		// Back, forward, then the back key make two goBack calls and one goForward, which leaves
		// the view on threadA.
		page.findViewById(activity.getResources().getIdentifier("back", "id", pkg)).performClick();
		page.findViewById(activity.getResources().getIdentifier("forward", "id", pkg)).performClick();
		// The back key goes back in the page's history instead of closing the dialog, which stays
		// showing.
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, web.getGoBackInvocations());
		assertEquals(1, web.getGoForwardInvocations());
		assertEquals(threadA, page.webView.getUrl());
		assertTrue(page.isShowing());
		// backBtn closes the dialog once the posted work has run.
		page.findViewById(activity.getResources().getIdentifier("backBtn", "id", pkg)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(page.isShowing());
	}

	@Test
	public void desEncryptCbcDecryptsBackWithTheSameKey() throws Exception {
		// Covers empty input, a short ASCII id, and mixed Chinese and ASCII text longer than one
		// 8-byte block.
		for (String text : new String[] { "", "10003", "论坛用户-forum-user-0123456789" }) {
			assertEquals(text, decrypt(Util.desEncryptCBC(text)));
		}
	}
}

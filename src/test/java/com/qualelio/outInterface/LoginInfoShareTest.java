/*
 * Checks LoginInfo's sharing features against the platform services. The friends page pages
 * through followers, lets the user pick up to five, and posts a message mentioning them. Each
 * page's avatars must load before the page reaches the UI thread. The tests also cover following
 * the official accounts and reading the head-picture URL. Sign-in, events and helpers such as
 * find, until, get and the timeline reads are inherited from ShareTestBase. Each friends test
 * signs in, records the login in LoginFile, opens the page with toFriendsMicroBlog, then drives
 * the grid and the page buttons.
 */
package com.qualelio.outInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.qualelio.common.CommonProgressDialog;
import com.qualelio.common.CommonUtil;
import com.qualelio.data.ClassStore;
import com.qualelio.data.LoginFile;
import com.qualelio.view.FriendsLinksPage;
import com.qualelio.view.TencentFriendsLinksPage;
import com.weibo.android.Oauth2AccessToken;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginInfoShareTest extends ShareTestBase {

	@Before
	public void setUp() {
		start();
	}

	private Dialog page;
	private GridView grid;

	private void tap(int pos) {
		// Clicks a grid cell the way a user would: it builds the cell's view for that position and
		// passes the position as the id too.
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
	}

	private String nick(int pos) {
		// Grid items are maps, and the nick key holds the friend's name.
		return (String) ((Map<?, ?>) grid.getAdapter().getItem(pos)).get("nick");
	}

	/** Clicks a page button and waits until the grid holds a new page. */
	private void turn(String button) throws Exception {
		ListAdapter before = grid.getAdapter();
		find(page.getWindow().getDecorView(), button).performClick();
		// A page that arrives swaps in a new adapter, so a changed adapter marks the turn as done.
		until(() -> grid.getAdapter() != before);
	}

	private void openFriendsPage(String plat, String name) throws Exception {
		Oauth2AccessToken t = signIn(plat, name);
		new LoginFile(activity).addLoginRecord(plat, name, "1", t.getToken(), t.getUid(), t.getExpiresTime());
		LoginInfo.toFriendsMicroBlog(activity, "来鼹鼠庄园做客", listener);
		// The page is the shown dialog that is not the progress dialog; if there are several, the
		// last one wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			page = d != CommonProgressDialog.progressDialog ? d : page;
		}
		grid = (GridView) find(page.getWindow().getDecorView(), "grid");
		// The grid gets an adapter once the first page of followers has loaded. By then the
		// progress dialog must be closed.
		until(() -> grid.getAdapter() != null);
		assertFalse(CommonProgressDialog.progressDialog.isShowing());
	}

	@Test
	public void sinaFriendsPagePagesPicksFiveAndMentionsThem() throws Exception {
		openFriendsPage("sina", "好友达人");
		// A page holds 12 followers, each with a bitmap already set.
		assertEquals(12, grid.getAdapter().getCount());
		for (int i = 0; i < 12; i++) {
			assertNotNull(((Map<?, ?>) grid.getAdapter().getItem(i)).get("bitmap"));
		}
		tap(5); // the first five are picked already
		assertEquals("最多选择5位好友", ShadowToast.getTextOfLatestToast());
		tap(0); // drop 阿甘
		turn("nextPage");
		String picked = nick(0);
		tap(0);
		turn("lastPage"); // 36 followers: the last page starts at 24
		assertEquals(12, grid.getAdapter().getCount());
		turn("previousPage");
		// The pick made on page two survives leaving the page. previousPage from the last page
		// returns to page two, whose first friend is the one picked.
		assertEquals(picked, nick(0));
		turn("firstPage");
		// a page's picks are its own: untick and tick 白菜 again, five are picked, a sixth is refused
		tap(1);
		tap(1);
		ShadowToast.reset();
		// A new sixth tap is refused again. The toast was cleared first to prove that a fresh
		// toast appears.
		tap(5);
		assertEquals("最多选择5位好友", ShadowToast.getTextOfLatestToast());

		find(page.getWindow().getDecorView(), "send").performClick();
		until(() -> events.contains("complete"));
		String timeline = sinaTimeline(ClassStore.accessToken);
		// The mentions follow page two's pick first, then page one's remaining picks, with the
		// re-ticked one last. The dropped friend is absent.
		assertTrue(timeline, timeline.contains("来鼹鼠庄园做客 @" + picked + " @橙子 @大熊 @饭团 @白菜\""));
	}

	/** Runs fetch (a page load); true when the page reached the UI thread only after its avatars were in. */
	private boolean avatarsInBeforeTheUiThread(Runnable fetch) throws Exception {
		// Reads the page's private bitmaps array by reflection and remembers slot 0. After fetch,
		// it waits without running the UI thread until a task is posted there, then checks whether
		// slot 0 was already replaced. Only after that is the looper run so the new page appears.
		Bitmap[] bitmaps = ReflectionHelpers.getField(page, "bitmaps");
		Bitmap shown = bitmaps[0];
		ListAdapter before = grid.getAdapter();
		// Empties the pending UI work, so any task seen afterwards comes from fetch.
		shadowOf(Looper.getMainLooper()).idle();
		fetch.run();
		long end = System.currentTimeMillis() + 20000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) { // the UI thread is not run meanwhile
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		boolean in = bitmaps[0] != shown;
		until(() -> grid.getAdapter() != before);
		return in;
	}

	@Test
	public void friendsPagesFetchAvatarsOffTheUiThreadAndReportRefusedPages() throws Exception {
		openFriendsPage("tencent", "腾讯翻页者");
		// The same check runs for both page types.
		assertTrue(avatarsInBeforeTheUiThread(() -> ((TencentFriendsLinksPage) page).getFollowers(12)));
		openFriendsPage("sina", "翻页者");
		assertTrue(avatarsInBeforeTheUiThread(() -> ((FriendsLinksPage) page).getFollowers(12)));

		Oauth2AccessToken sina = ClassStore.accessToken;
		// A token the server rejects makes the next page fail. The test expects a network-error
		// toast, a closed progress dialog, and an unchanged grid.
		ClassStore.accessToken = new Oauth2AccessToken("revoked", "3600", "1");
		find(page.getWindow().getDecorView(), "nextPage").performClick();
		until(() -> "网络异常，请检查您的网络".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(CommonProgressDialog.progressDialog.isShowing());
		// Puts the working token back so the page can be turned again.
		ClassStore.accessToken = sina;
		turn("previousPage"); // the refused page never became the shown one
		// The refused turn left the page on page two, so previousPage lands on page one, whose
		// first friend is 阿甘.
		assertEquals("阿甘", nick(0));
	}

	@Test
	public void tencentFriendsPageMentionsByName() throws Exception {
		openFriendsPage("tencent", "腾讯好友");
		assertEquals("饭团", nick(4));
		assertNotNull(((Map<?, ?>) grid.getAdapter().getItem(4)).get("bitmap")); // no head: default picture
		tap(0);
		tap(1);
		turn("nextPage");
		tap(2);
		turn("firstPage"); // untick and tick 大熊 again: page one's picks, not page two's
		tap(3);
		tap(3);
		find(page.getWindow().getDecorView(), "send").performClick();
		until(() -> events.contains("complete"));
		// Mentions use account names, not nicks, in the expected order.
		assertTrue(tencentTimeline(ClassStore.accessToken).contains("来鼹鼠庄园做客 @riluo @chengzi @fantuan @daxiong"));
	}

	@Test
	public void localAccountWithExpiredShareTokenSignsInFirst() {
		LoginFile file = new LoginFile(activity);
		file.addLoginRecord("local", "本地玩家", "1", "", "", 0);
		// The share token expired one second ago.
		file.addLocalShareSina("sina.6162.1", System.currentTimeMillis() - 1000);
		LoginInfo.toFriendsMicroBlog(activity, "来做客", listener);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// Exactly one dialog has been shown, the sign-in alert, so no friends page opened.
		assertEquals(0, ShadowDialog.getShownDialogs().size() - 1);
	}

	@Test
	public void attentFollowsTheOfficialAccounts() throws Exception {
		// The official account names are set before attentMicroBlog reads them.
		LoginParams.sinaMicroBlog = "鼹鼠庄园";
		LoginParams.tencentMicroBlog = "molevillage";
		Oauth2AccessToken sina = signIn("sina", "关注者");
		LoginInfo.attentMicroBlog();
		String sinaUrl = "https://api.weibo.com/2/friendships/friends.json?access_token=" + sina.getToken();
		// Following completes off the test thread, so the followed list is polled until the name
		// appears.
		until(() -> call(sinaUrl).contains("{\"screen_name\":\"鼹鼠庄园\"}"));
		Oauth2AccessToken tencent = signIn("tencent", "关注者");
		LoginInfo.attentMicroBlog();
		String tencentUrl = "https://open.t.qq.com/api/friends/idollist_s?access_token=" + tencent.getToken() + "&openid=" + tencent.getUid();
		until(() -> call(tencentUrl).contains("{\"name\":\"molevillage\"}"));
	}

	/**
	 * Wraps get so it can be used inside until's lambda, turning checked exceptions into test
	 * failures.
	 */
	private static String call(String url) {
		try {
			return get(url);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void headUrlNamesTheAccountsAvatar() throws Exception {
		final String[] answer = new String[1];
		HeadUrlRedirectListener l = new HeadUrlRedirectListener() {
			public void onComplete(String url) { answer[0] = url; }
			public void onErro() { answer[0] = "erro"; }
		};
		signIn("sina", "头像主人");
		LoginInfo.getHeadUrl(activity, l);
		until(() -> answer[0] != null);
		// The URL names the avatar by the signed-in uid, and the image behind it is 50 pixels
		// wide.
		assertTrue(answer[0], answer[0].startsWith("http://img.example/sina/" + ClassStore.accessToken.getUid()));
		Bitmap avatar = CommonUtil.getBitmapFromUrl(answer[0]);
		assertEquals(50, avatar.getWidth());

		answer[0] = null;
		// A rejected token with plat sina must end in onErro rather than a URL.
		ClassStore.accessToken = new Oauth2AccessToken("revoked", "3600", "1");
		ClassStore.accessToken.setPlat("sina");
		LoginInfo.getHeadUrl(activity, l);
		until(() -> answer[0] != null);
		assertEquals("erro", answer[0]);
	}
}

/*
 * Walks the account management page through LoginRig. It creates a local and a Sina account, opens
 * management_account, and deletes the Sina row through AccountPopPage, checking that the saved
 * slots shift. It then binds the local account from BindPopPage and checks both refusal cases.
 * Toasts are the only sign of a bind outcome, so awaitToast polls for them.
 */
package com.qualelio.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualelio.data.LoginFile;
import com.qualelio.data.SdCard;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.LoginRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyAccountPageTest {

	/**
	 * Polls every 10 ms, idling through LoginRig, until the latest toast has this text or 20 s
	 * pass. The final assertEquals reports a timeout with the toast that was actually seen.
	 */
	static void awaitToast(String text) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 20000;
		while (!text.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) {
			LoginRig.idle();
			Thread.sleep(10);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Clicks the platform's button, found through rig.id, on the latest dialog, then answers the
	 * sign-in that follows with account.
	 */
	static void bind(LoginRig rig, String plat, String account) {
		Dialog pop = ShadowDialog.getLatestDialog();
		pop.findViewById(rig.id(plat)).performClick();
		rig.signIn(account);
	}

	/**
	 * Row n of the scrollL list; child 1 holds the account name and child 2 is the control that
	 * opens delete or bind.
	 */
	static ViewGroup row(LoginRig rig, int n) {
		return (ViewGroup) ((ViewGroup) rig.view("scrollL")).getChildAt(n);
	}

	@Test
	public void accountsAreListedDeletedAndBound() throws Exception {
		LoginRig rig = new LoginRig();
		rig.localLogin();
		LoginModule.doLogout();
		LoginRig.idle();
		rig.click("sina");
		rig.signIn(LoginRig.unique("sina"));
		rig.await(2);
		LoginModule.doLogout();
		LoginRig.idle();
		rig.click("management_account");
		assertEquals(2, ((ViewGroup) rig.view("scrollL")).getChildCount());

		// delete the Sina account through AccountPopPage: the local one closes the gap
		row(rig, 1).getChildAt(2).performClick();
		LoginRig.idle();
		// The view with id 2 on AccountPopPage confirms the delete.
		Dialog pop = ShadowDialog.getLatestDialog();
		assertTrue(pop instanceof AccountPopPage);
		pop.findViewById(2).performClick();
		LoginRig.idle();
		assertEquals(1, ((ViewGroup) rig.view("scrollL")).getChildCount());
		// Slot 1 now holds the local account and slot 2 is empty, so later slots move up when one
		// is deleted.
		assertEquals("local", rig.slot(1, "plat"));
		assertEquals("", rig.slot(2, "userid"));

		// bind the local account: 0, then 1120 for a second account, 1118 from another device
		String bound = LoginRig.unique("bound");
		row(rig, 0).getChildAt(2).performClick();
		LoginRig.idle();
		bind(rig, "sina", bound);
		awaitToast("绑定成功");
		assertEquals(bound, ((TextView) row(rig, 0).getChildAt(1)).getText().toString());
		// Child 2, the control clicked above, is gone once the account is bound.
		assertEquals(2, row(rig, 0).getChildCount());
		assertEquals(bound, SdCard.getNick());

		// The theme is looked up by name; the later dialogs pass 0 instead.
		new BindPopPage(rig.activity, rig.activity.getResources().getIdentifier("Transparent", "style", rig.activity.getPackageName())).show();
		LoginRig.idle();
		bind(rig, "tencent", LoginRig.unique("second"));
		awaitToast("该设备已绑定了第三方账号，请勿重复绑定");

		// Recording another udid for this account is expected to make binding it here fail with
		// the other-device toast.
		new LoginFile(rig.activity).addUdid("other-device-" + bound);
		new BindPopPage(rig.activity, 0).show();
		LoginRig.idle();
		bind(rig, "sina", bound);
		awaitToast("该账号已绑定其它设备，请选择其它账号绑定");

		// a user-info answer that carries an error code fails as a request error does
		rig.layout.removeAllViews();
		new BindPopPage(rig.activity, 0).onComplete("{\"error\":\"invalid_access_token\",\"error_code\":21332}");
		awaitToast("网络异常，请检查您的网络");
		assertNotNull(rig.view("scrollL"));
	}
}

/*
 * Robolectric tests for PaymentViewController's dialog. They check which pay channels it lists for
 * a product's price, that the card screen refuses empty fields, and that closing reports a result
 * exactly once. Each test opens the dialog through purchase, idles the main looper and finds views
 * by resource name. Every status the ResultHandler receives is collected in results, so the number
 * of entries shows how many outcomes were reported.
 */
package com.qualelio.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qualelio.pay.PayConfig;
import com.qualelio.pay.PayInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentViewControllerTest {

    private Activity activity;
    private final List<Integer> results = new ArrayList<Integer>();
    private PaymentViewController controller;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Static, so each test sets it afresh before building the controller.
        PayConfig.gameId = "imole_android";
        PayConfig.payInfo = new PayInfo("u1", null);
        controller = new PaymentViewController(activity, new Payment.ResultHandler() {
            public void onResult(int status, Order order) {
                results.add(status);
            }
        });
    }

    private Dialog open(String id, double price) {
        com.qualelio.pay.Product p = new com.qualelio.pay.Product();
        p.setId(id);
        p.setPrice(price);
        controller.purchase(p);
        // The dialog appears only after posted main-looper work runs, so the looper is idled
        // before the latest dialog is taken.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private View view(Dialog d, String name) {
        return d.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private List<String> channels(Dialog d) {
        List<String> titles = new ArrayList<String>();
        ViewGroup list = (ViewGroup) view(d, "pay_content_channel_layout");
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each channel row is a TextView whose text is the channel title, in display order.
            titles.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    private void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheChannelsForThePrice() {
        Dialog d = open("1001", 6);
        assertTrue(d.isShowing());
        // Titles are compared in order. At price 6 four channels show; at 15 MyCard drops out, and
        // at 50 only the last two remain.
        assertEquals("[米米卡, MyCard点数卡, 支付宝, 手机充值卡（易宝）]", channels(d).toString());
        assertEquals("商品价格：6.0元，请选择支付方式", ((TextView) view(d, "pay_content_title_view")).getText().toString());
        // Closes this dialog before the next open, so getLatestDialog returns the new one.
        click(view(d, "pay_navigation_right_button"));
        assertEquals("[米米卡, 支付宝, 手机充值卡（易宝）]", channels(open("1002", 15)).toString());
        assertEquals("[支付宝, 手机充值卡（易宝）]", channels(open("1004", 50)).toString());
    }

    @Test
    public void cardChannelRefusesEmptyInputAndEndsInOneResult() throws Exception {
        Dialog d = open("1001", 6);
        // Tapping the first channel opens the card input screen and hides the channel list.
        click(((ViewGroup) view(d, "pay_content_channel_layout")).getChildAt(0));
        assertEquals(View.VISIBLE, view(d, "pay_content_input_layout").getVisibility());
        assertEquals(View.GONE, view(d, "pay_content_channel_layout").getVisibility());
        ((EditText) view(d, "pay_content_input_number_view")).setText("123456");
        // With only the card number entered, an alert appears and no result is reported.
        click(view(d, "pay_content_input_button"));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertEquals("卡号和密码不能为空", shadowOf(refused).getMessage().toString());
        assertTrue(results.isEmpty());

        ((EditText) view(d, "pay_content_input_password_view")).setText("pw");
        click(view(d, "pay_content_input_button"));
        // The card result arrives asynchronously, so the loop idles the looper for up to 15 s
        // until a status shows up.
        long end = System.currentTimeMillis() + 15000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one status is reported, MIMI_RESULT_INDEX + 2, and the dialog has closed.
        assertEquals("[" + (Payment.MIMI_RESULT_INDEX + 2) + "]", results.toString());
        assertFalse(d.isShowing());
    }

    @Test
    public void closingTheScreenGivesOneResult() {
        Dialog d = open("1003", 30);
        click(((ViewGroup) view(d, "pay_content_channel_layout")).getChildAt(1));
        // The left button on a channel screen returns to the list without reporting anything.
        click(view(d, "pay_navigation_left_button"));
        assertEquals(View.VISIBLE, view(d, "pay_content_channel_layout").getVisibility());
        assertTrue(results.isEmpty());
        // A second left press, on the channel list, closes the dialog.
        click(view(d, "pay_navigation_left_button"));
        assertFalse(d.isShowing());
        d.dismiss();
        // The extra dismiss must not report again, so there is exactly one status 1.
        assertEquals("[1]", results.toString());
        d = open("1003", 30);
        // cancel on a freshly opened dialog also reports status 1 exactly once.
        d.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1, 1]", results.toString());
    }
}

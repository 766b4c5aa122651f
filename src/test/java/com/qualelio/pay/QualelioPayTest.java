/*
 * Checks that QualelioPay.execute reports its outcome only through OnQualelioPayListener. The
 * helper sets the listener, runs the task with a query string, and pumps the main looper until the
 * callback fills result or 15 s pass. One case expects SUCCESS with order JSON; an unknown path
 * expects NET_ERROR with null order info.
 */
package com.qualelio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QualelioPayTest {

    /**
     * Holds errorCode and orderInfo from the last callback. result[0] is reset before each run, so
     * null means no callback has come yet.
     */
    private final Object[] result = new Object[2];

    private void execute(String param) throws Exception {
        QualelioPay pay = new QualelioPay();
        pay.listener = new QualelioPay.OnQualelioPayListener() {
            public void OnQualelioPayCompeleted(int errorCode, String orderInfo) {
                result[0] = errorCode;
                result[1] = orderInfo;
            }
        };
        result[0] = null;
        pay.execute(param);
        long end = System.currentTimeMillis() + 15000;
        // There is no timeout assertion: a callback that never comes leaves result[0] null, which
        // the test's assertEquals then reports.
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void executeHandsTheOrderInfoToTheListener() throws Exception {
        execute("?m=imole_android&userid=u1&product_id=1001");
        assertEquals(PayErrorCode.SUCCESS, result[0]);
        // The order info must carry a trade number starting with T and an amount of 6.00 for
        // product 1001.
        assertTrue((String) result[1], ((String) result[1]).contains("\"out_trade_no\":\"T"));
        assertTrue((String) result[1], ((String) result[1]).contains("\"amount\":\"6.00\""));
    }

    @Test
    public void anUnreachableServerGivesNetError() throws Exception {
        execute("/unknown?product_id=1001");
        assertEquals(PayErrorCode.NET_ERROR, result[0]);
        assertNull(result[1]);
    }
}

package com.qualelio.android.pay;

import android.app.Activity;

import com.qualelio.pay.PayInterface;

/**
 * The pay screen: PaymentModule.payDelegate hands it each product to buy; every purchase ends in
 * one call of the result handler.
 */
public class PaymentViewController implements PayInterface {

    protected Activity mActivity;
    protected Payment.ResultHandler mResultHandler;

    public PaymentViewController(Activity activity, Payment.ResultHandler resultHandler) {
        mActivity = activity;
        mResultHandler = resultHandler;
    }

    @Override
    public void purchase(com.qualelio.pay.Product product) {
        // the screen itself comes next; until then no product can be paid
        mResultHandler.onResult(product == null ? 3 : 1, null);
    }
}

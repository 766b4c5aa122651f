/*
 * purchase copies the product's id and price and builds a full-screen dialog from layout
 * "android_pay". It wires the close and input buttons and adds one row for each channel that
 * accepts the price. A card row switches to the input panel; any other row calls pay at once. pay
 * picks the Payment class for mChannel, shows a progress dialog and starts the payment, whose
 * callback goes through finish. Because finish dismisses the dialog, which fires the dismiss
 * listener, the mFinished flag keeps the handler at one call per purchase.
 */
package com.qualelio.android.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualelio.pay.PayConfig;
import com.qualelio.pay.PayInterface;

/**
 * The pay screen: PaymentModule.payDelegate hands it each product to buy. It lists the channels
 * whose payment takes the product's price, asks card channels for number and password, runs the
 * chosen payment and ends every purchase in exactly one call of the result handler (status 1 when
 * the player closes the screen).
 */
public class PaymentViewController implements PayInterface {

    public static final String TAG = "PaymentViewController";

    /**
     * The channel codes are indexes into CHANNEL_NAMES and give the row order. Any code other than
     * 0 to 2 is handled as YEEPAY, whose name entry is "mobile_card".
     */
    private static final int MIMI_CARD = 0;
    private static final int MY_CARD = 1;
    private static final int ALIPAY = 2;
    private static final int YEEPAY = 3;
    private static final String[] CHANNEL_NAMES = { "mimi_card", "my_card", "alipay", "mobile_card" };

    protected Activity mActivity;
    protected Payment.ResultHandler mResultHandler;

    private Dialog mDialog;
    private ProgressDialog mProgressDialog;
    private Product mProduct;
    private int mChannel;
    /**
     * Reset to false by each purchase and set true by the first result.
     */
    private boolean mFinished;

    public PaymentViewController(Activity activity, Payment.ResultHandler resultHandler) {
        mActivity = activity;
        mResultHandler = resultHandler;
    }

    @Override
    public void purchase(com.qualelio.pay.Product product) {
        // A null product is reported as status 3 at once, and no dialog is shown.
        if (product == null) {
            mResultHandler.onResult(3, null);
            return;
        }
        // Only the id and price are copied; name, origin and items stay unset.
        mProduct = new Product();
        mProduct.setId(product.getId());
        mProduct.setPrice(product.getPrice());
        mFinished = false;

        mDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(getId("android_pay", "layout"));
        // Every way of closing the screen, including back and the close buttons, ends here as
        // status 1 unless a result was already sent.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                finish(1, null);
            }
        });
        findView("pay_navigation_left_button").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The left button steps back from the input panel to the channel list. From the
                // list it closes the screen.
                if (findView("pay_content_input_layout").getVisibility() == View.VISIBLE) {
                    showChannels();
                } else {
                    mDialog.dismiss();
                }
            }
        });
        findView("pay_navigation_right_button").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        findView("pay_content_input_button").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String number = ((EditText) findView("pay_content_input_number_view")).getText().toString().trim();
                String password = ((EditText) findView("pay_content_input_password_view")).getText().toString().trim();
                // When either trimmed field is empty, an alert is shown and the screen stays open
                // with no payment started.
                if (number.length() == 0 || password.length() == 0) {
                    new AlertDialog.Builder(mActivity)
                            .setTitle(getId("pay_dialog_null_title", "string"))
                            .setMessage(getId("pay_dialog_null_message", "string"))
                            .setPositiveButton(getId("pay_dialog_confirm_title", "string"), null)
                            .show();
                } else {
                    pay(number, password);
                }
            }
        });

        LinearLayout channels = (LinearLayout) findView("pay_content_channel_layout");
        for (int i = 0; i < CHANNEL_NAMES.length; i++) {
            // A channel whose payment class rejects the price gets no row. If none accept it, the
            // list is empty and the player can only close the screen.
            if (!isAvailable(i, mProduct.getPrice())) {
                continue;
            }
            View row = mActivity.getLayoutInflater().inflate(getId("android_pay_channel_item", "layout"), channels, false);
            Button button = (Button) row.findViewById(getId("pay_channel_list_item_button", "id"));
            button.setText(getId("pay_channel_" + CHANNEL_NAMES[i] + "_title", "string"));
            // Each row's listener keeps its own final copy of the index. mChannel is set only on
            // click, so showInput and pay see the chosen channel.
            final int channel = i;
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mChannel = channel;
                    if (channel == MIMI_CARD || channel == MY_CARD) {
                        showInput();
                    } else {
                        pay(null, null);
                    }
                }
            });
            channels.addView(row);
        }
        showChannels();
        mDialog.show();
    }

    private void showChannels() {
        ((TextView) findView("pay_content_title_view")).setText(
                mActivity.getString(getId("pay_content_price_title", "string"), String.valueOf(mProduct.getPrice())));
        findView("pay_content_channel_layout").setVisibility(View.VISIBLE);
        findView("pay_content_input_layout").setVisibility(View.GONE);
    }

    private void showInput() {
        ((TextView) findView("pay_content_title_view")).setText(getId("pay_channel_" + CHANNEL_NAMES[mChannel] + "_title", "string"));
        ((EditText) findView("pay_content_input_number_view")).setText("");
        ((EditText) findView("pay_content_input_password_view")).setText("");
        findView("pay_content_channel_layout").setVisibility(View.GONE);
        findView("pay_content_input_layout").setVisibility(View.VISIBLE);
    }

    private void pay(String number, String password) {
        // PayConfig.payInfo must be set before any payment. number and password are null for
        // non-card channels.
        User user = new User(PayConfig.payInfo.qualelioUserId, PayConfig.gameId);
        user.number = number;
        user.password = password;
        Payment.ResultHandler handler = new Payment.ResultHandler() {
            public void onResult(int status, Order order) {
                // The progress dialog is dismissed first; the payment's status and order are then
                // passed on through finish.
                mProgressDialog.dismiss();
                finish(status, order);
            }
        };
        Payment payment;
        if (mChannel == MIMI_CARD) {
            payment = new MeeCardPayment(mActivity, user, handler);
        } else if (mChannel == MY_CARD) {
            payment = new MyCardPayment(mActivity, user, handler);
        } else if (mChannel == ALIPAY) {
            payment = new AlipayPayment(mActivity, user, handler);
        } else {
            payment = new YeepayPayment(mActivity, user, handler);
        }
        // The progress dialog is assigned before payment.pay, so the handler can dismiss it even
        // if the payment reports back synchronously. It is indeterminate and cannot be cancelled.
        mProgressDialog = ProgressDialog.show(mActivity, null, mActivity.getString(getId("pay_loading_dialog_message", "string")), true, false);
        payment.pay(mProduct);
    }

    private void finish(int status, Order order) {
        // The flag is set before dismiss so that the dismiss listener's own finish(1, null)
        // returns here and the handler is not called twice.
        if (mFinished) {
            return;
        }
        mFinished = true;
        mDialog.dismiss();
        mResultHandler.onResult(status, order);
    }

    /**
     * Each payment class decides from the price alone whether it can take the product.
     */
    private static boolean isAvailable(int channel, double price) {
        if (channel == MIMI_CARD) {
            return MeeCardPayment.isAvailable(price);
        } else if (channel == MY_CARD) {
            return MyCardPayment.isAvailable(price);
        } else if (channel == ALIPAY) {
            return AlipayPayment.isAvailable(price);
        }
        return YeepayPayment.isAvailable(price);
    }

    private View findView(String name) {
        // Looks up views inside the dialog, so it works only after purchase has set the content
        // view.
        return mDialog.findViewById(getId(name, "id"));
    }

    /**
     * Resolves names at run time and returns 0 when no resource of that name and type exists.
     */
    private int getId(String name, String type) {
        return mActivity.getResources().getIdentifier(name, type, mActivity.getPackageName());
    }
}

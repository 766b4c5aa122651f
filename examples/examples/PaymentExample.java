/*
 * Runs three asynchronous pay flows one after another, after setting the PayConfig statics
 * (activity, game id, pay info) that the pay classes read. The flows are a ProductsRequest for the
 * product list, the PaymentViewController screen buying the first product by card, and a
 * QualelioPay order for that product. Each callback stores its status in done[0], and
 * waitForResult drains the main looper until that slot is filled or 15 seconds pass. The run stops
 * after the list if no product came back.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qualelio.android.pay.Order;
import com.qualelio.android.pay.Payment;
import com.qualelio.android.pay.PaymentViewController;
import com.qualelio.android.pay.Product;
import com.qualelio.android.pay.ProductsRequest;
import com.qualelio.android.pay.User;
import com.qualelio.pay.PayConfig;
import com.qualelio.pay.PayInfo;
import com.qualelio.pay.QualelioPay;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The pay SDK as a game calls it: product list, pay screen paid by card, then a QualelioPay order. */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

    /**
     * A one-element array lets the anonymous callbacks write the result. null means no result yet.
     */
    private final Object[] done = new Object[1];

    private void waitForResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Cleared after every wait, including a timed-out one, so the next wait does not return at
        // once on the old status.
        done[0] = null;
    }

    private View view(Activity activity, Dialog dialog, String name) {
        return dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayConfig.activity = activity;
        PayConfig.gameId = "imole_android";
        PayConfig.payInfo = new PayInfo("10001", null);

        final Product[] first = new Product[1];
        new ProductsRequest(new User("", PayConfig.gameId), new ProductsRequest.ResponseHandler() {
            public void onResponse(int status, List<Product> products) {
                System.out.println("product list: " + ProductsRequest.getErrorMessage(status));
                // A null list is treated as empty, so nothing is printed.
                for (Product p : products == null ? List.<Product>of() : products) {
                    System.out.println("  " + p.getId() + " " + p.getName() + " " + p.getPrice() + "元 (原价 " + p.getOrigin() + ") items " + p.getItems());
                }
                // first stays null when the list is null or empty, which ends the run at the check
                // below.
                first[0] = products == null || products.isEmpty() ? null : products.get(0);
                done[0] = status;
            }
        }).start("1");
        waitForResult();
        if (first[0] == null) {
            return;
        }

        PaymentViewController screen = new PaymentViewController(activity, new Payment.ResultHandler() {
            public void onResult(int status, Order order) {
                System.out.println("payment: " + status + " " + Payment.getErrorMessage(status) + ", order " + (order == null ? null : order.id));
                done[0] = status;
            }
        });
        // purchase takes the com.qualelio.pay.Product type, so only the id and price of the listed
        // product are copied into it.
        com.qualelio.pay.Product request = new com.qualelio.pay.Product();
        request.setId(first[0].getId());
        request.setPrice(first[0].getPrice());
        screen.purchase(request);
        // purchase shows the dialog; idling lets it come up so getLatestDialog returns it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup channels = (ViewGroup) view(activity, dialog, "pay_content_channel_layout");
        for (int i = 0; i < channels.getChildCount(); i++) {
            System.out.println("channel: " + ((android.widget.TextView) channels.getChildAt(i)).getText());
        }
        // Child 0 is the first channel whose isAvailable accepted the price, in CHANNEL_NAMES
        // order. If that is a card channel, the input panel opens and the fields below are filled.
        // Any other channel pays at once with null number and password.
        channels.getChildAt(0).performClick();
        ((EditText) view(activity, dialog, "pay_content_input_number_view")).setText("8800123456");
        ((EditText) view(activity, dialog, "pay_content_input_password_view")).setText("secret");
        // The input button pays only when both trimmed fields are non-empty. Otherwise it shows an
        // alert, no result arrives, and the wait below runs its full 15 seconds.
        view(activity, dialog, "pay_content_input_button").performClick();
        waitForResult();

        QualelioPay pay = new QualelioPay();
        pay.listener = new QualelioPay.OnQualelioPayListener() {
            public void OnQualelioPayCompeleted(int errorCode, String orderInfo) {
                System.out.println("QualelioPay: error code " + errorCode + ", order info " + orderInfo);
                done[0] = errorCode;
            }
        };
        // The order request is a query string beginning with "?" and carrying the game id, user id
        // and product id.
        pay.execute("?m=" + PayConfig.gameId + "&userid=10001&product_id=" + first[0].getId());
        waitForResult();
    }
}

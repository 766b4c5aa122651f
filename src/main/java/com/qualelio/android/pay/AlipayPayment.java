/*
 * Runs an Alipay purchase as an AsyncTask: pay starts the task, doInBackground asks the payment
 * server for a trade, hands the order to the bound Alipay service and parses the service's reply
 * into a status code, and onPostExecute reports that code and the order to the handler. The
 * background thread waits on lock until onServiceConnected, which runs on the main thread, stores
 * the remote interface and notifies it. mOrder is shared by the background and UI callbacks and is
 * cleared after each report. Codes 0 to 3 are system codes; the others are offsets into Payment's
 * Alipay band.
 */
package com.qualelio.android.pay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;

import com.qualelio.pay.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class AlipayPayment extends Payment {

    public static final String TAG = "AlipayPayment";
    
    protected static boolean sEnable = true;
    
    protected Order mOrder;
    
    protected Payment.ResultHandler mHandler;
    
    /**
     * Monitor for the service handshake: payOrder waits on it and onServiceConnected notifies it,
     * both inside synchronized blocks as wait and notify require.
     */
    private Integer lock = 0;
    private IAlixPay mAlixPay = null;
    /**
     * Guards payOrder against re-entry; it is set before binding and cleared once Pay returns or
     * any exception is caught.
     */
    private boolean mbPaying = false;
    
    private ServiceConnection mAlixPayConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (lock) {
                mAlixPay = IAlixPay.Stub.asInterface(service);
                lock.notify();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Clearing the field makes the next payOrder bind again.
            mAlixPay = null;
        }
    };
    
    /**
     * Handed to the service during Pay; its startActivity launches the requested component from
     * mActivity with the caller's pid added to the extras.
     */
    private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
        public boolean isHideLoadingScreen() throws RemoteException {
            return false;
        }

        public void payEnd(boolean is_success, String info) throws RemoteException {
        }

        public void startActivity(String packageName, String className, int iCallingPid, Bundle bundle)
                throws RemoteException {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            // A null bundle is replaced first so the pid can always be stored.
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("CallingPid", iCallingPid);
            intent.putExtras(bundle);
            intent.setClassName(packageName, className);
            mActivity.startActivity(intent);
        }
    };

    public AlipayPayment(Activity activity, User user, ResultHandler handler) {
        super(activity, user, handler);
        mHandler = handler;
    }

    @Override
    public boolean pay(Product product) {
        // The null product is reported synchronously as system code 3, without starting the task.
        mOrder = null;
        if (product == null) {
            mHandler.onResult(3, null);
            return false;
        }
        
        // AsyncTask.execute may run only once per instance, so each purchase needs a new
        // AlipayPayment.
        execute(product);
        return true;
    }

    @Override
    protected Integer doInBackground(Product... params) {
        // createOrder fills mOrder and returns 0 on success; any other code skips the service and
        // leaves no order to report.
        Integer result = createOrder(params[0]);
        if (result == 0) {
            // payOrder returns null on failure or re-entry; checkOrder then hits a
            // NullPointerException, catches it and returns 1.
            String order = payOrder(mOrder);
            result = checkOrder(order);
        }
        else {
            mOrder = null;
        }
        
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        mHandler.onResult(result, mOrder);
        mOrder = null;
    }
    
    /**
     * Builds the trade request from getServerURL, game id, user id, product id and any extra query
     * text from the product, then takes the trade id between out_trade_no=" and the next quote.
     * Example: a response containing &out_trade_no="A1"& yields id A1. A null or empty response
     * gives 1, a malformed URL or IO failure 2, any other exception 1.
     */
    private Integer createOrder(Product product) {
        String flag = "&out_trade_no=\"";
        StringBuilder sb = new StringBuilder();
        Integer result;
        
        try {
            sb.append(getServerURL());
            sb.append("?m=" + mUser.getGameId());
            sb.append("&userid=" + mUser.getUserId());
            sb.append("&a=trade");
            sb.append("&product_id="+ product.getId());
            String remote = product.getRemoteURLString();
            if (remote != null) sb.append(remote);

            String response = Util.executeHttpGet(new URL(sb.toString()));
            if (response == null || response.length() == 0) {
                result = 1;
            }
            else {
                int start = response.indexOf(flag);
                // The flag is 15 characters long, so start moves past the opening quote to the
                // first character of the id.
                start += flag.length();
                int end = response.indexOf("\"", start);
                String tradeId = response.substring(start, end);
                
                result = 0;

                // The full response is stored in the Order; payOrder later sends order.toString()
                // to the service.
                mOrder = new Order(response);
                mOrder.id = tradeId;
            }
        } catch (MalformedURLException e) {
            result = 2;
        } catch (IOException e) {
            result = 2;
            
        } catch (Exception e) {
            result = 1;
        }
        
        return result;
    }
    
    private String payOrder(Order order) {
        String result = null;
        
        // A call while a payment is in progress returns null at once.
        if (mbPaying) return result;
        mbPaying = true;
        
        if (mAlixPay == null) {
            Intent intent = new Intent(IAlixPay.class.getName());
            // The intent is made explicit with the package of whichever service resolves the
            // IAlixPay action, and binding goes through the application context.
            intent.setPackage(mActivity.getPackageManager().resolveService(intent, 0).serviceInfo.packageName);
            mActivity.getApplicationContext().bindService(
                    intent, mAlixPayConnection, Context.BIND_AUTO_CREATE);
        }
        
        try {
            // block until the service connection delivers the remote interface
            synchronized (lock) {
                // Checking under the same lock as the notify means a connection that arrived
                // before this point is not waited for again.
                if (mAlixPay == null) {
                    lock.wait();
                }
            }

            // The callback is registered only around Pay, so the service can launch activities
            // through mActivity during payment.
            mAlixPay.registerCallback(mCallback);
            // Pay blocks this background thread until the service returns its result text.
            result = mAlixPay.Pay(order.toString());
            mbPaying = false;
            mAlixPay.unregisterCallback(mCallback);

            mActivity.getApplicationContext().unbindService(mAlixPayConnection);
        } catch (Exception e) {
            e.printStackTrace();
            mbPaying = false;
        }
        
        return result;
    }
    
    /**
     * Reads the number between resultStatus={ and };memo= and maps it to a code: 9000 gives 0,
     * 4000 to 4006 give table offsets 1 to 7, 4010 gives 8, and 6000 to 6002 give 9 to 11.
     * Example: 4001 gives 4001 + 131072 - 4000 + 1 = 131074, entry 2 of sAlipayResultMessages.
     * Unknown statuses and parse failures fall through to 1.
     */
    private Integer checkOrder(String order) {
        try {
            String flag = "resultStatus={";
            int start = order.indexOf("resultStatus=");
            // start is located with resultStatus= (13 characters) but advanced by the 14-character
            // flag, which lands it just past the brace.
            start += flag.length();
            int end = order.indexOf("};memo=");
            Integer status = Integer.parseInt(order.substring(start, end));
            
            // map the Alipay status onto the Alipay message table
            if (status == 9000) {
                return Payment.SYSTEM_RESULT_INDEX;
            }
            else if (status >= 4000 && status <= 4006) {
                return status + Payment.ALIPAY_RESULT_INDEX - 4000 + 1;
            }
            else if (status == 4010) {
                return status + Payment.ALIPAY_RESULT_INDEX - 4010  + 8;
            }
            else if (status >= 6000 && status <= 6002) {
                return status + Payment.ALIPAY_RESULT_INDEX - 6000  + 9;
            }
        } catch (Exception e) {
        }
        
        return Payment.SYSTEM_RESULT_INDEX + 1;
    }
    
    /**
     * Alipay is offered for any price.
     */
    public static boolean isAvailable(double price) {
        return true;
    }

}

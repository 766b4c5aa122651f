/*
 * Runs a MyCard purchase as an AsyncTask that reports to the handler in onPostExecute.
 * doInBackground sends the card number, password, auth code and user id to MyCard's own server URL
 * and reads ReturnMsgNo from the JSON reply. A value of 1 becomes success code 0 with facTradeSeq
 * as the order id. Any other value stores ReturnMsg in the static sErrorMsg and returns
 * MYCARD_RESULT_INDEX + 1, which Payment.getErrorMessage turns back into that text.
 */
package com.qualelio.android.pay;

import android.app.Activity;

import com.qualelio.pay.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MyCardPayment extends Payment {

    public static final String TAG = "MyCardPayment";
    
    protected static boolean sEnable = true;
    
    /**
     * Static, so every instance shares it and it holds only the most recent failure's text;
     * Payment.getErrorMessage returns it for code 262145.
     */
    protected static String sErrorMsg;
    
    protected Order mOrder;
    
    protected Payment.ResultHandler mHandler;
    
    public MyCardPayment(Activity activity, User user, ResultHandler handler) {
        super(activity, user, handler);
        mHandler = handler;
    }

    @Override
    public boolean pay(Product product) {
        if (product == null) {
            mHandler.onResult(3, null);
            return false;
        }
        mOrder = null;
        
        execute(product);
        return true;
    }

    @Override
    protected Integer doInBackground(Product... params) {
        Integer result;
        StringBuilder sb = new StringBuilder();
        // The unqualified call resolves to MyCardPayment.getServerURL, which hides Payment's
        // static method of the same name.
        sb.append(getServerURL());
        sb.append("?CardId=" + mUser.number);
        sb.append("&CardPwd=" + mUser.password);
        sb.append("&AuthCode=" + mUser.auth);
        sb.append("&userid=" + mUser.getUserId());

        try {
            String response = Util.executeHttpGet(new URL(sb.toString()));
            JSONTokener jsonParser = new JSONTokener(response);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            
            result = jsonObject.getInt("ReturnMsgNo");
            // Only exactly 1 counts as success; every other server value is folded into the single
            // code MYCARD_RESULT_INDEX + 1.
            if (1 == result) {
                String tradeId = jsonObject.getString("facTradeSeq");
                mOrder = new Order();
                mOrder.id = tradeId;
                
                result = 0;
                
            } else {
                mOrder = null;
                sErrorMsg = jsonObject.getString("ReturnMsg");
                result = Payment. MYCARD_RESULT_INDEX + 1;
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

    @Override
    protected void onPostExecute(Integer result) {
        if (mHandler != null) {
            mHandler.onResult(result, mOrder);
            mOrder = null;
        }
    }

    /**
     * Prices qualify in alternating bands: up to 10, above 20 to 30, above 50 to 100, and above
     * 500 to 600. For example, 15 is refused, 25 is accepted, 600 is accepted and 601 is refused.
     */
    public static boolean isAvailable(double price) {
        if (price <= 10) return true;
        else if (price <= 20) return false;
        else if (price <= 30) return true;
        else if (price <= 50) return false;
        else if (price <= 100) return true;
        else if (price <= 500) return false;
        else if (price <= 600) return true;
        
        return false;
    }

    public static String getServerURL() {
        return Payment.enableTest ? "http://portal.example/iap_test/mycard/ingame.php" : "http://portal.example/iap/mycard/ingame.php";
    }
}

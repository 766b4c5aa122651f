/*
 * Pays with a prepaid card as an AsyncTask: pay starts the task, doInBackground sends one cardpay
 * request carrying the card number and the MD5 hex of its password, and onPostExecute gives the
 * resulting code and order to the handler. The server answers with JSON whose result field becomes
 * the code, with positive values shifted into Payment's Mimi band.
 */
package com.qualelio.android.pay;

import android.app.Activity;

import com.qualelio.pay.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MeeCardPayment extends Payment {

    public static final String TAG = "MimiCardPayment";
    
    protected static boolean sEnable = true;
    
    protected Order mOrder;
    
    protected Payment.ResultHandler mHandler;
    
    public MeeCardPayment(Activity activity, User user, ResultHandler handler) {
        super(activity, user, handler);
        mHandler = handler;
    }

    @Override
    public boolean pay(Product product) {
        if (product == null) {
            mHandler.onResult(3, null);
            return false;
        }
        // The null check comes first, so a null product leaves any earlier mOrder in place.
        mOrder = null;
        
        execute(product);
        return true;
    }

    @Override
    protected Integer doInBackground(Product... params) {
        Integer result = -1;
        Product product = params[0];
        String password = md5(mUser.password);
        
        StringBuilder sb = new StringBuilder();
        sb.append(getServerURL());
        sb.append("?m=" + mUser.getGameId());
        sb.append("&a=cardpay");
        sb.append("&product_id=" + product.getId());
        sb.append("&userid=" + mUser.getUserId());
        sb.append("&card_id=" + mUser.number);
        sb.append("&card_password=" + password);
        String remote = product.getRemoteURLString();
        if (remote != null) sb.append(remote);
        
        try {
            String response = Util.executeHttpGet(new URL(sb.toString()));
            JSONTokener jsonParser = new JSONTokener(response);
            // A null response or a missing result or out_trade_no field throws, is caught below
            // and is reported as 1.
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            result = jsonObject.getInt("result");
            String tradeId = jsonObject.getString("out_trade_no");
            
            // The order is built whenever the reply parses, including when result reports a
            // failure.
            mOrder = new Order();
            mOrder.id = tradeId;
            
            // Moves server codes into the Mimi band: 1100 becomes 1100 - 1100 + 65536 + 1 = 65537,
            // entry 1, and 1105 becomes entry 6; zero and negative values pass through unchanged.
            if (result > 0) result = result - 1100 + Payment.MIMI_RESULT_INDEX + 1;
            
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
        // Without a handler nothing is reported and mOrder stays set until the next pay call.
        if (mHandler != null) {
            mHandler.onResult(result, mOrder);
            mOrder = null;
        }
    }
    
    /**
     * Returns the digest as lowercase hex, two characters per byte, so 32 characters in all; a
     * Byte argument to %02x is formatted unsigned, so a byte of -1 prints as ff. getBytes uses the
     * platform default charset.
     */
    private String md5(String password) {
        String result = null;
        MessageDigest algorithm;
        
        if (password == null) return null;
        
        try {
            algorithm = MessageDigest.getInstance("MD5");
            algorithm.update(password.getBytes());
            byte []messageDigest = algorithm.digest();
            StringBuilder sb = new StringBuilder();
            
            for (int i = 0; i < messageDigest.length; i++) {
                String temp = String.format("%02x", messageDigest[i]);
                sb.append(temp);
            }
            
            result = sb.toString();
            
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * Only prices up to 30 qualify: 30 is accepted and 30.01 is not.
     */
    public static boolean isAvailable(double price) {
        return price <= 30;
    }

 
}

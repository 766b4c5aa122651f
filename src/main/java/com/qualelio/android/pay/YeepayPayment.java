/*
 * Runs a Yeepay payment in two stages: the background task asks the pay server to create and sign
 * an order, then launches the YeepayPlugin activity with that order's fields. The outcome of a
 * launched payment arrives only through the static onActivityResult, which must be called with the
 * host activity's results; it reports to the shared handler and clears the order. Because that
 * callback is static, the current order and handler live in static fields, so one payment can be
 * in flight at a time. Status 0 is success, 1 a server or plugin failure, 2 a network error, 3 a
 * null product.
 */
package com.qualelio.android.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.yeepay.android.plugin.YeepayPlugin;

import com.qualelio.pay.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

public class YeepayPayment extends Payment
{
    public static final String TAG = "YeepayPayment";
    public static final int ACTIVITY_REQUEST_ID = 3721;
    protected static Order sOrder = null;
    /**
     * Static and overwritten by each constructor, so the most recently created instance's handler
     * receives every result, including results of earlier instances.
     */
    protected static ResultHandler sHandler = null;
    protected static boolean sEnable = true;
    protected String mChannel;
    
    @Override
    public boolean pay(Product product)
    {
        sOrder = null;
        return pay(product, "");
    }
    
    public YeepayPayment(Activity activity, User user, ResultHandler handler) 
    {
        super(activity, user, handler);
        sHandler = handler;
    }
    
    @Override
    protected Integer doInBackground(Product... products)
    {
        Integer status = createOrder(products[0]);
        // The plugin is launched only after the server returned a signed order into sOrder.
        if (status == 0) {
            status = payOrder();
        }
        return status;
    }
    
    @Override
    protected void onPostExecute(Integer status)
    {
        // 成功时由onActivityResult回调结果
        if (status != 0 && sHandler != null) {
            // Status 0 here only means the plugin was launched; the final result comes later
            // through onActivityResult, so only failures are reported now.
            sHandler.onResult(status, sOrder);
        }
    }

    public boolean pay(Product product, String channel)
    {
        boolean ret = false;
        // A null product is reported synchronously with status 3 and pay returns false without
        // starting the task.
        if (product == null)
        {
            if (sHandler != null) {
                sHandler.onResult(3, null);
            }
        } else {
            ret = true;
            mChannel = channel;
            sOrder = null;

            execute(product);
        }
        return ret;
    }
    
    /**
     * Folds Yeepay failure codes into a compact range, each group mapping to consecutive values:
     * 123 gives 123 - 121 + 4 = 6, 132 gives 9, and any code not listed gives 14.
     */
    static private int i2i(int ecode)
    {
        int i = 0;
        switch (ecode) {
        case 101: {
            i = ecode - 101 + 1;
            break;
        }
        case 111:
        case 112: {
            i = ecode - 111 + 2;
            break;
        }
        case 121:
        case 122:
        case 123:
        case 124: {
            i = ecode - 121 + 4;
            break;
        }
        case 131:
        case 132: {
            i = ecode - 131 + 8;
            break;
        }
        case 141: {
            i = ecode - 141 + 10;
            break;
        }
        case 151: {
            i = ecode - 151 + 11;
            break;
        }
        case 161: {
            i = ecode - 161 + 12;
            break;
        }
        case 171: {
            i = ecode - 171 + 13;
            break;
        }
        default:
            i = 14;
            break;
        }
        
        return i;
    }

    private Integer createOrder(Product product)
    {
        Integer status = 0;
        try {
            String url = Payment.getServerURL() + "?m=" + mUser.getGameId() + "&userid=" + mUser.getUserId() + "&a=yeepay" 
                                                + "&product_id=" + product.getId();
            String remote = product.getRemoteURLString();
            if (remote != null) {
                // Appended as is, with no separator or encoding added here.
                url += remote;
            }
            String json = Util.executeHttpGet(new URL(url));
            
            JSONTokener jsonParser = new JSONTokener(json);  
            // A reply that is not a JSON object, or lacks any field read below, throws and is
            // reported as status 1; only an I/O failure, including a malformed URL, gives 2.
            JSONObject object = (JSONObject)jsonParser.nextValue();

            String result = object.getString("result");
            if (result.equalsIgnoreCase("succ")) {
                Order order = new Order(null);  // 这里直接使用Order来传递参数
                order.seller = object.getString("customer_no");
                order.id = object.getString("out_trade_no");
                order.amount = object.getString("amount");
                order.name = object.getString("product_name");

                order.brief = object.getString("product_desc");
                order.set("time", object.getString("time"));  // 易宝才须要
                order.signValue = object.getString("hmac");
                order.signType = "hmac";
                
                sOrder = order;
            } else {
                status = 1;
            }
        } catch (MalformedURLException e) {
            status = 2;
        } catch (IOException e) {
            status = 2;
        } catch (Exception e) {
            status = 1;
        }

        return status;
    }

    private Integer payOrder()
    {
        Order order = sOrder;
        
        Context context = mActivity.getBaseContext();
        Intent intent = new Intent(context, YeepayPlugin.class);
        
        // Read back through the same key createOrder stored with order.set.
        String timeString = (String)order.get("time");
        String brief = order.brief;
        
        intent.putExtra("customerNumber", order.seller);   // 商户编号
        intent.putExtra("requestId", order.id);            // 请求流水号
        intent.putExtra("amount", order.amount); 
        intent.putExtra("productName", order.name);        // 产品名
        intent.putExtra("time", timeString);                    // 时间
        intent.putExtra("productDesc", brief == null ? "" : brief); // 描述
        intent.putExtra("support", mChannel != null ? mChannel : "");  // 声明使用的支付渠道
        intent.putExtra("environment", "");                     // 区分测试环境和实际环境
        intent.putExtra("hmac", order.signValue);          // 签名
        
        // Returns 0 once the plugin is started; whether payment succeeded is known only when
        // onActivityResult sees ACTIVITY_REQUEST_ID.
        mActivity.startActivityForResult(intent, ACTIVITY_REQUEST_ID);
        
        return 0;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // Results for other request codes are ignored and leave sOrder in place.
        if (requestCode == ACTIVITY_REQUEST_ID)
        {
            int status = 1;
            if (data == null) 
            {  // 理论上不应该出现，以防万一
                status = 1;
            } else {
                Bundle bundle = data.getExtras();
                String ret = bundle.getString("returnCode");
                
                // A missing or non-numeric returnCode makes parseInt throw, and the empty catch
                // leaves status 1.
                try {
                    int resCode = Integer.parseInt(ret);
                    if (resCode == 0) {
                        // 交易返回成功
                        
                        // 验证requestId和amount参数
                        String requestId = bundle.getString("requestId");
                        String amount = bundle.getString("amount");
                        
                        // A zero returnCode counts as success only when the plugin also returns a
                        // non-empty requestId and amount; otherwise status stays 1.
                        if (!TextUtils.isEmpty(requestId) && !TextUtils.isEmpty(amount)) {
                            status = 0;
                        }
                        
                    } else { // 交易失败，转换易宝的错误码
                        // For example returnCode 112 becomes 0x030000 + 3, keeping plugin failures
                        // apart from the 0 to 3 statuses.
                        status = 0x030000 + i2i(resCode);
                    }
                } catch (Exception e) {
                }
                
            }

            sHandler.onResult(status, sOrder); //在这里需要调用一下原有的处理
            
            // Cleared after reporting so a stale order is not passed with a later result.
            sOrder = null;
        }
    }
    
    static public boolean isAvailable(double price) {
        // Accepts every price; the argument is not examined.
        return true;
    }
}

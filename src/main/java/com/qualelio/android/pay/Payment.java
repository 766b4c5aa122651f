/*
 * Base of the payment methods: an AsyncTask that takes a Product and yields an int status, which
 * subclasses pass to ResultHandler together with the order. All status codes share one integer
 * space split into 65536-wide bands, one per provider, and getErrorMessage picks the message table
 * by band and indexes it by the offset inside the band. The static enableTest flag switches each
 * server URL between its test and live endpoints.
 */
package com.qualelio.android.pay;

import android.app.Activity;
import android.os.AsyncTask;

public abstract class Payment extends AsyncTask<Product, Integer, Integer> {

    public static final String TAG = "Payment";
    
    protected Activity mActivity;
    
    protected User mUser;

    public static final int SYSTEM_RESULT_INDEX = 0;
    /**
     * Band starts are 1<<16, 2<<16, 3<<16 and 4<<16; a code is its band start plus a table index.
     */
    public static final int MIMI_RESULT_INDEX = 65536;
    public static final int ALIPAY_RESULT_INDEX = 131072;
    public static final int YEEPAY_RESULT_INDEX = 196608;
    public static final int MYCARD_RESULT_INDEX = 262144;
    
    /**
     * Read each time a request URL is built, so changing it affects only requests built
     * afterwards.
     */
    public static boolean enableTest = false;
    
    public interface ResultHandler {
        public void onResult(int status, Order order);
    }
    
    /**
     * The handler is not stored here; each subclass keeps its own copy in mHandler.
     */
    public Payment(Activity activity, User user, ResultHandler handler) {
        mActivity = activity;
        mUser = user;
    }
    
    public abstract boolean pay(Product product);
    
    public static void enableTest(boolean test) {
        enableTest = test;
    }

    public static String getServerURL() {
        return enableTest ? "http://portal.example/iap_test/index.php" : "http://portal.example/iap/index.php";
    }
    
    /**
     * Finds the band containing the code and returns that table's entry at the offset; an index
     * beyond a table throws, is swallowed, and leaves the fallback text. Example: 131080 falls in
     * the Alipay band at offset 8. For MyCard, 262145 returns sErrorMsg and 262146 returns table
     * entry 2, while 262144 itself and negative codes match no branch and get the fallback.
     */
    public static String getErrorMessage(int errorCode) {
        String errorMessage = "未知错误";
        try {
            if (errorCode >= 0 && errorCode < MIMI_RESULT_INDEX) {
                // SYSTEM_RESULT_INDEX is 0, so the offset equals the code; codes 5 to 65535 run
                // past the table and get the fallback.
                errorMessage = sSystemResultMessages[SYSTEM_RESULT_INDEX + errorCode];
            }
            else if(errorCode >= MIMI_RESULT_INDEX && errorCode < ALIPAY_RESULT_INDEX) {
                errorMessage = sMimiResultMessages[errorCode - MIMI_RESULT_INDEX];
            }
            else if(errorCode >= ALIPAY_RESULT_INDEX && errorCode < YEEPAY_RESULT_INDEX) {
                errorMessage = sAlipayResultMessages[errorCode - ALIPAY_RESULT_INDEX];
            }
            else if(errorCode >= YEEPAY_RESULT_INDEX && errorCode < MYCARD_RESULT_INDEX) {
                errorMessage = sYeepayResultMessages[errorCode - YEEPAY_RESULT_INDEX];
            }
            else if(errorCode == MYCARD_RESULT_INDEX + 1) {
                // Holds the text of the last MyCard failure.
                errorMessage = MyCardPayment.sErrorMsg;
            }
            else if(errorCode > (MYCARD_RESULT_INDEX + 1) && errorCode < (MYCARD_RESULT_INDEX + 65535)) {
                errorMessage = sMycardResultMessages[errorCode - MYCARD_RESULT_INDEX];
            }
        } catch (Exception e) {
        }

        return errorMessage;
    }

    /**
     * Each array's size bounds how many offsets its band can resolve.
     */
    public final static String[] sSystemResultMessages = new String[5];

    public final static String[] sMimiResultMessages = new String[7];

    public final static String[] sAlipayResultMessages = new String[12];
    
    public final static String[] sYeepayResultMessages = new String[15];
    
    public final static String[] sMycardResultMessages = new String[5];
    
    static {
        
        // Entries 0 to 3 line up with the codes the subclasses return for success, other
        // exceptions or empty replies, URL or IO failures, and a null product.
        sSystemResultMessages[0] = "支付成功";
        sSystemResultMessages[1] = "支付失败";
        sSystemResultMessages[2] = "网络异常";
        sSystemResultMessages[3] = "商品为空";
        sSystemResultMessages[4] = "参数不合法";

        // Offsets 1 to 6 correspond to MeeCardPayment server codes 1100 to 1105 after its mapping.
        sMimiResultMessages[0] = "";
        sMimiResultMessages[1] = "ip地址受限";
        sMimiResultMessages[2] = "卡号或密码错误";
        sMimiResultMessages[3] = "余额不足";
        sMimiResultMessages[4] = "重复交易";
        sMimiResultMessages[5] = "充值卡系统异常";
        sMimiResultMessages[6] = "系统异常";

        // Offsets come from AlipayPayment.checkOrder: 1 to 7 for statuses 4000 to 4006, 8 for
        // 4010, and 9 to 11 for 6000 to 6002.
        sAlipayResultMessages[0] = "";
        sAlipayResultMessages[1] = "支付宝系统异常";
        sAlipayResultMessages[2] = "";
        sAlipayResultMessages[3] = "数据格式不正确";
        sAlipayResultMessages[4] = "该账户已被冻结";
        sAlipayResultMessages[5] = "该用户已解除绑定";
        sAlipayResultMessages[6] = "绑定失败或未绑定";
        sAlipayResultMessages[7] = "订单支付失败";
        sAlipayResultMessages[8] = "重新绑定账户";
        sAlipayResultMessages[9] = "支付服务正在升级";
        sAlipayResultMessages[10] = "用户取消支付";
        sAlipayResultMessages[11] = "网络连接异常";
        
        sYeepayResultMessages[0] = "";
        sYeepayResultMessages[1] = "支付参数为空";
        sYeepayResultMessages[2] = "商户编号为空";
        sYeepayResultMessages[3] = "商户编号长度受限";
        sYeepayResultMessages[4] = "支付金额为空";
        sYeepayResultMessages[5] = "支付金额为零";
        sYeepayResultMessages[6] = "支付金额长度不对";
        sYeepayResultMessages[7] = "支付金额格式不对";
        sYeepayResultMessages[8] = "商品名称为空";
        sYeepayResultMessages[9] = "商品名称长度受限";
        sYeepayResultMessages[10] = "订单为空";
        sYeepayResultMessages[11] = "商户订单格式不对";
        sYeepayResultMessages[12] = "时间为空";
        sYeepayResultMessages[13] = "订单验证失败";
        sYeepayResultMessages[14] = "未知错误";
        
        // Offset 1 never reaches this table, because getErrorMessage answers that code from
        // sErrorMsg first.
        sMycardResultMessages[0] = "";
        sMycardResultMessages[1] = "";
        sMycardResultMessages[2] = "请求失败";
    }
}

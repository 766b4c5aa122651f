/*
 * Handles a failed login check by showing a login page again and then telling
 * LoginModule.redirectListener what went wrong.
 */
package com.qualelio.common;

import android.content.Context;
import android.widget.RelativeLayout;

import com.qualelio.data.LoginFile;
import com.qualelio.outInterface.LoginFailObject;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.view.FirstLoginGamePage;
import com.qualelio.view.LoginHistoryPage;

/**
 * 网络验证失败时调用的处理类
 */

public class CommonErroDo {

    private Context context;
    
    private LoginFile loginFile;
    
    private RelativeLayout layout;
    
    /**
     * 错误类型 3:连接服务器超时
     */
    public static int errocode;
    
    public CommonErroDo(Context context,RelativeLayout layout){
        this.context = context;
        
        this.loginFile = new LoginFile(context);
        
        this.layout = layout;
    }
    
    /**
     * 处理错误提示
     * @param erroType 错误类型
     *
     */
    public void doErro(String erroType){
    
        // The page is shown for every error type, chosen by the stored first-login flag; only
        // "netExp" and "connectTimeout" also call the listener, and any other value shows the page
        // alone.
        boolean isFirstLogin = loginFile.getIsFirstLogin();
        if(isFirstLogin){
              new FirstLoginGamePage(context,layout,loginFile).showFirstLoginGame();
        }else{
              new LoginHistoryPage(context,layout,loginFile).showLoginHistory();
        }
        
        if("netExp".equals(erroType)){

            CommonUtil commonUtil = new CommonUtil(context);
     
            LoginFailObject loginFailObject = commonUtil.getLoginFailInfo();
            LoginModule.redirectListener.onErro(loginFailObject);
        }else if("connectTimeout".equals(erroType)){
            CommonUtil commonUtil = new CommonUtil(context);
            // Set to 3 before the fail info is gathered and the listener called; it is static and
            // not reset here, so it keeps 3 after later errors of other types.
            errocode=3;
            LoginFailObject loginFailObject = commonUtil.getLoginFailInfo();
            LoginModule.redirectListener.onConnectTimeout(loginFailObject);
        }
        
    }
}

/*
 * Fetches the Tencent user's profile and picks the next login step from the result. fetchNick asks
 * UserInfo for the profile with this object as listener, and every callback moves its work to the
 * UI thread. A reply with errcode 0 yields the nick inside its data object, which then starts
 * TencentUserId. A nonzero errcode, an IOException or a WeiboException all reopen the Tencent
 * authorization dialog with a TencentAuthDialogListener.
 */
package com.qualelio.url;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.qualelio.common.CommonJson;
import com.qualelio.loginListener.TencentAuthDialogListener;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.LoginParams;
import com.weibo.android.TencentWeibo;
import com.weibo.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class TencentNick implements RequestListener{
	private Context context;
	private RelativeLayout relativeLayout;
	
	public TencentNick(Context context,RelativeLayout relativeLayout) {
		this.context = context;
		this.relativeLayout = relativeLayout;
	}
	
	public void fetchNick() {
		UserInfo userInfo = new UserInfo(this,context);
		userInfo.getUserInfo();
	}

	@Override
	public void onComplete(final String response) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any nonzero errcode, for example 1, sends the user back through authorization
				// rather than reporting an error.
				int errcode = CommonJson.doJsonInt(response, "errcode");
				if(errcode != 0) {
					// TencentWeibo here is the SDK class imported from com.weibo.android, not the
					// upload helper in com.qualelio.tencent.
					TencentWeibo tencent = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
					tencent.authorize(context, new TencentAuthDialogListener(context,relativeLayout,LoginModule.loginFile));					
				} else {
				    // The nick sits inside the data object, so the reply is parsed twice: first
				    // for data, then for nick within it.
				    String data = CommonJson.doJson(response, "data");
				    String nick = CommonJson.doJson(data, "nick");
				    TencentUserId tencentUserId = new TencentUserId(context,relativeLayout,nick);
				    tencentUserId.fetchUserid();
				}
			}
		});
	}

	@Override
	public void onIOException(IOException e) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TencentWeibo tencent = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
				// A transport failure gets the same handling as a nonzero errcode: the
				// authorization dialog opens again.
				tencent.authorize(context, new TencentAuthDialogListener(context,relativeLayout,LoginModule.loginFile));
			
			}
		});
	}

	@Override
	public void onError(WeiboException e) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TencentWeibo tencent = TencentWeibo.getInstance(LoginParams.tencentAppKey, LoginParams.tencentRedirectUrl);
				tencent.authorize(context, new TencentAuthDialogListener(context,relativeLayout,LoginModule.loginFile));
			
			}
		});
	}

}

/*
 * Posts a Tencent microblog entry with an optional picture. The OAuth 2 form parameters are built
 * on the calling thread from the shared access token and app key, then encoded once into a query
 * string. A new background thread sends a multipart POST to the add_pic endpoint. The caller
 * learns the outcome only through the listener, which is called from that background thread.
 */
package com.qualelio.tencent;

import com.qualelio.common.CommonUtil;
import com.qualelio.data.ClassStore;
import com.qualelio.outInterface.LoginModule;
import com.qualelio.outInterface.LoginParams;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;

import org.apache.http.message.BasicNameValuePair;

public class TencentWeibo {
	/**
	 * Returns at once, so ClassStore.accessToken must already hold a token and openid, because
	 * both are read before the thread starts.
	 */
	public static void tencentUpload(final String content,final String file,final String lat,final String lon,final RequestListener listener) {
		QArrayList paramsList = new QArrayList();
		paramsList.add(new BasicNameValuePair("oauth_consumer_key",LoginParams.tencentAppKey));
		paramsList.add(new BasicNameValuePair("access_token",ClassStore.accessToken.getToken()));
		paramsList.add(new BasicNameValuePair("openid",ClassStore.accessToken.getUid()));
		paramsList.add(new BasicNameValuePair("oauth_version","2.a"));
		paramsList.add(new BasicNameValuePair("scope","all"));
		paramsList.add(new BasicNameValuePair("format","json"));
		paramsList.add(new BasicNameValuePair("content",content));
		paramsList.add(new BasicNameValuePair("clientip",new CommonUtil(LoginModule.context).fetchIP()));
		paramsList.add(new BasicNameValuePair("jing", ""));
		paramsList.add(new BasicNameValuePair("wei", ""));
		paramsList.add(new BasicNameValuePair("syncflag", ""));
		
		// The query string is built before the thread starts, so the background thread does not
		// use the parameter list itself.
		final String queryString = QStrOperate.getQueryString(paramsList);
        new Thread() {
        	@Override
			public void run() {
        		QArrayList pic = new QArrayList();
        		// The pic part is added only when the path names an existing file; otherwise the
        		// request goes out with an empty picture list.
        		if(new File(file).exists()) {
        			pic.add(new BasicNameValuePair("pic",file));
        		}
        		QHttpClient qHttpClient = new QHttpClient();
        		String resp = "";
				try {
					resp = qHttpClient.httpPostWithFile("https://open.t.qq.com/api/t/add_pic", queryString, pic);
				} catch (Exception e) {
					// Any exception from the POST is reported as onError with a null argument, and
					// the return keeps onComplete from also running.
					listener.onError(null);
					return;
				}
				listener.onComplete(resp);
			}
        }.start();

	}	
	
}

/*
 * An AsyncTask that requests order information with an HTTP GET off the main thread. It maps the
 * outcome to a PayErrorCode and reports the code and response text to a listener on the main
 * thread. The base URL depends on PayConfig.isTestMode.
 */
package com.qualelio.pay;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class QualelioPay extends AsyncTask<String, Integer, String>{

	public int errorCode;
	public String orderInfo;
	public OnQualelioPayListener listener;
	public static final String QUALELIO_PAY_URL = "https://pay.example/iap/index.php";
	public static final String QUALELIO_PAY_URL_TEST = "https://pay.example/iap_test/index.php";
	
	@Override
	protected String doInBackground(String... params) {
		// Only params[0] is used; the outcome travels through the errorCode and orderInfo fields,
		// not through the return value.
		requestOrderInfo(params[0]);
		return null;
	}
  	
	@Override
	protected void onPostExecute(String result) {
		if(listener != null){
			// Runs on the main thread; when no listener is set, the result is dropped.
			listener.OnQualelioPayCompeleted(this.errorCode,this.orderInfo);
		}
	  } 
	public int requestOrderInfo(String param){
		StringBuilder sb = new StringBuilder();
		if(PayConfig.isTestMode){
			sb.append(QUALELIO_PAY_URL_TEST);
		}else{
			sb.append(QUALELIO_PAY_URL);
		}
		// param is appended with no separator, so "?id=5" yields the base URL followed directly by
		// "?id=5".
		sb.append(param);
		try {
			String response = Util.executeHttpGet(new URL(sb.toString()));
			errorCode = PayErrorCode.SUCCESS;
			orderInfo = response;
		} catch (MalformedURLException e) {
			errorCode = PayErrorCode.FAILED;
			orderInfo = null;
		}catch (IOException e) {
			errorCode = PayErrorCode.NET_ERROR;
			orderInfo = null;
		}
		return errorCode;
	}
	
	public interface OnQualelioPayListener{
		public void OnQualelioPayCompeleted(int errrorCode, String orderInfo);
	}
}

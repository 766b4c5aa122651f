/*
 * Sends collected bytes to a server by HTTP POST and follows network state. A connectivity
 * broadcast receiver registered on an activity rechecks Wi-Fi and resumes AnalyseManager's
 * analysis thread when Wi-Fi is connected, and checkNetWorkEnable suspends that thread otherwise.
 * The success status used by sendMessageToServer is shared static state set through setSucCode.
 */
package com.qualelio.AnalyseMain;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

class Http { 

	/**
	 * Status code a POST must return to count as sent. Until setSucCode changes it from 0, no HTTP
	 * status matches, so every send reports failure.
	 */
	private static int sucCode = 0;

	public static boolean isNetConnected = false;
	
	public static void setSucCode(int nSucCode) {
		sucCode = nSucCode;
	}
	
	public static boolean sendMsgToServer(Vector<byte[]> msgVector, String urlAdr) {

		msgVector.clear();
		
		return true;
	}
	
	public static boolean sendMessageToServer(byte[] data, String urlAdr) {
		
		if(data == null) return false;
		
		HttpURLConnection connection = null;
		boolean isSuc = false;
		URL url;
		try {
			url = new URL(urlAdr);

			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(60000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			
			// The body is written in full before the response is read. getInputStream throws for
			// error statuses, so those end in the empty catch and return false.
			connection.getOutputStream().write(data);
			connection.getOutputStream().flush();

			// Read response from the input stream.
			InputStreamReader inputStreamReader = new InputStreamReader(
					connection.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);
			String line = null;
			// The response body is read to its end and discarded; only the status code decides the
			// result.
			while (true) {
				line = bufferedReader.readLine();
				if (line == null) {
					break;
				}
			}
			bufferedReader.close();
			inputStreamReader.close();

			if(connection.getResponseCode() == sucCode) isSuc = true;

		} catch (Exception e) {

		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		return isSuc;
	}
	
	static BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            checkNetWorkEnable(c);
            if(isNetConnected){
            	AnalyseManager.instance.mAnalyseThread.resume();
            }
           
        }
    };
    
    public static void ListenNetState(Activity activity) {
    	//监听网络连接状态变化广播
    	 IntentFilter intentFilter = new IntentFilter();
         intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
         activity.registerReceiver(mNetworkStateReceiver, intentFilter);
    }
	/**
	 * Must follow an earlier ListenNetState on the same activity, since unregistering a receiver
	 * that is not registered throws.
	 */
	public static void release(Activity activity) {
		//取消广播
		 activity.unregisterReceiver(mNetworkStateReceiver);
	}
	/**
	 * Only a connected Wi-Fi network sets isNetConnected; mobile data leaves it false.
	 */
	public static void checkNetWorkEnable(Context context) {
		if(context != null) {
			  boolean enable = false;
		        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		        // A device without Wi-Fi has no Wi-Fi info, and counts as not connected.
		        NetworkInfo.State wifi = info == null ? null : info.getState();
		        if (NetworkInfo.State.CONNECTED == wifi) {
		        	enable = true;
		        } else if (AnalyseManager.instance.mAnalyseThread != null) {
		        	// Without Wi-Fi the sender parks until a later check or broadcast resumes it.
		        	AnalyseManager.instance.mAnalyseThread.suspend();
		        }
		        Http.isNetConnected = enable;
		}

      
	}
}

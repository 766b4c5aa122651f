/*
 * Static lookups of device traits through Android system services, locale and system properties.
 * DataManager uses these lookups to fill each record's device fields. Results differ by method
 * when the context is null or a service is missing: some return "" or null, some a fixed fallback,
 * and getMacAddress does not guard against a null context at all.
 */
package com.qualelio.AnalyseMain;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class DeviceInfo 
{
	  
	/**
	 * Returns "" only when the telephony service is missing; otherwise it returns whatever
	 * getDeviceId gives, which may be null.
	 */
	public static String getDeviceID(Context act)
	{
	    TelephonyManager m_telephony = (TelephonyManager) act
					.getSystemService(Context.TELEPHONY_SERVICE);
	    
	    if( m_telephony == null )
	    {
	    	return "";
	    }
	    
		return m_telephony.getDeviceId();
	}
	
	/**
	 * There are no null checks here, so a null context or a missing Wi-Fi service throws.
	 */
	public static String getMacAddress(Context act)
	{
		//获取wifi服务
    	WifiManager wifiManager = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
    	//获取wifi连接信息
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	//获取物理地址
    	return wifiInfo.getMacAddress();
	}
	
	public static String getDeviceLanguage(Context act) 
	{
		String language = "";
	
		if( act == null )
		{
			language = "";
		}
		else
		{
			// The language comes from the configuration locale's language code, for example "zh"
			// or "en".
			Locale locale = act.getResources().getConfiguration().locale;
        	if (locale == null)
        	{
        		language = "";
        	}
        	else
        		language = locale.getLanguage();	
		}
        return language;
	}
	
	public static String getDeviceRegion(Context act) 
	{
		
		String region = "";

		if (act == null)
        {
			region = "";
        } else
        {
        	// The region comes from the locale's country code, for example "CN" or "US", and is ""
        	// for a null context or locale.
        	Locale locale = act.getResources().getConfiguration().locale;
        	if (locale == null)
        	{
        		region = "";
        	}
        	else
        		region = locale.getCountry();	
        }
        return region;
	}
	
	public static String getDeviceDisplayMetrics(Activity act)
	{
		if( act == null )
		{
			return "";
		}
		
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenwidth = dm.widthPixels;
		int screenheight = dm.heightPixels;
		
		// Height comes before width, so a 1080×1920 portrait screen gives "(1920*1080)".
		return "(" + screenheight + "*"+ screenwidth + ")";
	}
	
	/**
	 * Returns null for a null context or when there is no active network, so callers must check
	 * before reading fields.
	 */
	public static NetWorkInfo GetCurrentNetworkMode(Context act)
	{
		NetWorkInfo netWorkInfo = null;
		
		if( act != null )
		{
 		    ConnectivityManager gConnMgr = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);

 			NetworkInfo tInfo = gConnMgr.getActiveNetworkInfo();

 			if (null != tInfo)
 			{
 				netWorkInfo = new NetWorkInfo();
 				netWorkInfo.netWorkTypeString = tInfo.getTypeName();
 				netWorkInfo.isNetConnected = tInfo.isConnected();
 				netWorkInfo.isNetAvailable = tInfo.isAvailable();
 			}
		}
		
	    return netWorkInfo;
	}
	
	public static String getOSProperty( String str)
	{
		// Reads a JVM system property; the result is null when the property is not set.
		return System.getProperties().getProperty(str);
	}
	
	/**
	 * Tries sources in order: the telephony device id, then the Wi-Fi MAC address, then
	 * ANDROID_ID, and finally the text "no define". Any exception along the way yields "".
	 */
	public static String fetchUdid(Context act)
	{  
	   String udid = "";  
	    try {
	        TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
	        String deviceId = tm.getDeviceId();   //先尝试取Imei串号
	        // The device id is rejected when it is null or empty, shorter than 7 characters, or
	        // contains six zeros in a row; the next source is then tried.
	        if (deviceId == null || "".equals(deviceId) || deviceId.contains("000000") || deviceId.length() < 7)
	        {
	            //获取mac地址
	            WifiManager wifi = (WifiManager) act.getSystemService(Context.WIFI_SERVICE);
	        	WifiInfo info = wifi.getConnectionInfo();
	        	deviceId = info.getMacAddress();
	        	if (deviceId == null || "".equals(deviceId))
	            {
	                //获取android id
	                String androidId = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
	                if (androidId == null || "".equals(androidId))
	                {
	                	udid = "no define";
	                }
	                else
	                {
	                	udid = androidId;
	                }
	            }
	        	else
	        	{
	        		udid = deviceId;
	        	}
	        }
	        else
	        {
	            udid = deviceId;
	        }
	    }
	    catch(Exception e) 
	    {
	        udid = "";
	    }
	    return udid;
	}
	/*
	获取当前平台是Pad还是phone
	*/
	public static String getPhoneType(Context act){
		
		// The default "Pad" is kept when the telephony lookup throws. PHONE_TYPE_NONE also gives
		// "Pad", and any other radio type gives "Phone".
		String ret="Pad";
		try{
	        TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
	        int phoneType = tm.getPhoneType();
	        if(phoneType==TelephonyManager.PHONE_TYPE_NONE)
	        	ret= "Pad";
	        else
	        	ret= "Phone";
	        
		}catch(Exception e){
	        
		}
		
		
		return ret;
	}
}

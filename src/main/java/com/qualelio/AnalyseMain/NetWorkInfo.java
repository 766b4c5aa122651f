/*
 * Holds network state fields for the analytics package. It also offers a static speed lookup that
 * reads the downstream bandwidth of the active network, using the activity held by
 * AnalyseManager.instance.
 */
package com.qualelio.AnalyseMain;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/*
 * 
 * 当前网络信息
 * 
 * */
class NetWorkInfo
{
	String netWorkTypeString;
	boolean isNetConnected;
	boolean isNetAvailable;

	/**
	 * Speed in KB/s, taken from the downstream bandwidth the active network of
	 * AnalyseManager.instance's activity reports. Opens no connection (host is not contacted);
	 * 0 when unknown (also before API 23, which lacks these calls).
	 */
	static int getCurNetSpeed(String host)
	{
		// Without a manager instance or its activity there is no context for the connectivity
		// service, so the answer is 0.
		if (AnalyseManager.instance == null || AnalyseManager.instance.activity == null
				|| android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
		{
			return 0;
		}
		ConnectivityManager manager = (ConnectivityManager) AnalyseManager.instance.activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
		if (capabilities == null)
		{
			return 0;
		}
		// Integer division turns kilobits into kilobytes and truncates: 8000 gives 1000, and 7
		// gives 0.
		return capabilities.getLinkDownstreamBandwidthKbps() / 8;
	}
}

/*
 * Sends events and the user id to Flurry; events with parameters and the user id also go to
 * AnalyseManager.
 */
package com.qualelio.molevillage;

import com.flurry.android.FlurryAgent;
import com.qualelio.AnalyseMain.AnalyseManager;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
	
	public static void logEvent(String eventId) {
		FlurryAgent.logEvent(eventId);
	}
	
	public static void logEvent(String eventId, Map<String, String> parameterMap) {
		AnalyseManager.instance.logEvent(eventId, false, parameterMap);
		// The channel id is put first, so a caller key named Market_Channel_Id overwrites it
		// through putAll. The added key goes only into this copy.
		Map<String, String> flurryParamMap = new HashMap<String, String>(parameterMap.size() + 1);
		flurryParamMap.put("Market_Channel_Id", String.valueOf(SystemInfo.getChannelId()));
		flurryParamMap.putAll(parameterMap);
		FlurryAgent.logEvent(eventId, flurryParamMap);
	}
	
	public static void setUserID(String userId) {
		FlurryAgent.setUserId(userId);
		AnalyseManager.instance.setUserId(userId);
	}
}

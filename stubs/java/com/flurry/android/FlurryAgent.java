/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent (the service is gone): records each call it
 * is given in `calls` and logs it.
 */
package com.flurry.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

	/** One line per call, in order: "logEvent id", "logEvent id {k=v, ...}", "setUserId id". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private FlurryAgent() {
	}

	public static void logEvent(String eventId) {
		record("logEvent " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		record("logEvent " + eventId + " " + parameters);
	}

	public static void setUserId(String userId) {
		record("setUserId " + userId);
	}

	private static void record(String call) {
		// Only recorded and logged; unlike the Flurry SDK, nothing is sent.
		calls.add(call);
		Log.i("FlurryAgent", call);
	}
}

/*
 * Each getter passes a fixed resource type name to getIdentifier, and getChannelId reads one
 * string resource and parses it as an int.
 */
package com.qualelio.molevillage;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package (0 when absent). context is set by the
 * start activity before anything asks.
 */
public class SystemInfo {

	public static Context context;

	public static int getStringId(String name) {
		return getIdentifier(name, "string");
	}

	public static int getLayoutId(String name) {
		return getIdentifier(name, "layout");
	}

	public static int getStyleId(String name) {
		return getIdentifier(name, "style");
	}

	public static int getId(String name) {
		return getIdentifier(name, "id");
	}

	/**
	 * The market channel: the channel_id string as a number.
	 */
	public static int getChannelId() {
		// Throws NumberFormatException when the channel_id text is not a decimal integer. If
		// channel_id is absent its id is 0, which getString rejects with
		// Resources.NotFoundException.
		return Integer.parseInt(context.getString(getStringId("channel_id")));
	}

	private static int getIdentifier(String name, String type) {
		// Scoped to getPackageName(), so only resources in this app's own package are found.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}

/*
 * Opens the forum login dialog: it records the package name in GlobalVars, looks up a style
 * resource named fullScreen by name, and shows a MainPage with that theme and the given user and
 * group ids.
 */
package com.qualelio.android.feedback;

import android.content.Context;

public class Forum {

	public static void getMainPage(Context context,String userid,String gid) {
		GlobalVars.packageName = Util.getPackageName(context);
		MainPage module = new MainPage(context,context.getResources()
				.getIdentifier("fullScreen", "style", GlobalVars.packageName),userid,gid);
		module.show();
	}
	
}

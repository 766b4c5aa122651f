/*
 * Starts the app's notification service with ACTION_SET_ALL_ALARM for any broadcast received,
 * without checking the incoming action. setPackage keeps the service intent within this app.
 */
package com.qualelio.molevillage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent startServiceIntent = new Intent(NotificationService.ACTION_SET_ALL_ALARM);
		startServiceIntent.setPackage(context.getPackageName());
		context.startService(startServiceIntent);
		
	}
}

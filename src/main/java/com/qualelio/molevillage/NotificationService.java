/*
 * Runs briefly per start: each command opens the notification store, handles one action, closes
 * the store and stops itself, so nothing stays running between alarms. Items are keyed by type in
 * both the store and the alarms.
 */
package com.qualelio.molevillage;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

/**
 * Local notifications. The action named by string action_set_one_alarm stores one item (extras
 * type, time, title, txt; one per type) and arms its alarm; ACTION_SET_ALL_ALARM (after boot)
 * re-arms every stored item; a due alarm shows the item's notification and deletes its row.
 */
public class NotificationService extends Service {
	private static final String TAG = "NotificationService";
	static final String ACTION_SET_ALL_ALARM = "com.qualelio.molevillage.ACTION_SET_ALL_ALARM";
	static final String ACTION_SHOW_NOTIFICATION = "com.qualelio.molevillage.ACTION_SHOW_NOTIFICATION";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_NOT_STICKY means the system does not restart the service with a null intent after
		// a kill.
		String action = intent.getAction();
		NotificationData data = new NotificationData(this);
		if (getString(getId("action_set_one_alarm", "string")).equals(action)) {
			// Missing extras default to type 0 and time 0, and to a null title and text.
			NotificationItem item = new NotificationItem(intent.getIntExtra("type", 0), intent.getLongExtra("time", 0),
					intent.getStringExtra("title"), intent.getStringExtra("txt"));
			if (data.query(item.type) != null) {
				data.update(item);
			} else {
				data.insert(item);
			}
			setAlarm(item);
		} else if (ACTION_SET_ALL_ALARM.equals(action)) {
			for (NotificationItem item : data.queryAll()) {
				setAlarm(item);
			}
		} else if (ACTION_SHOW_NOTIFICATION.equals(action)) {
			int type = intent.getIntExtra("type", 0);
			NotificationItem item = data.query(type);
			// The row is deleted only after showing, and only if it still exists, so a second
			// alarm for a shown type does nothing.
			if (item != null) {
				showNotification(item);
				data.delete(type);
			}
		}
		data.close();
		// stopSelf with this startId is ignored if a newer command has arrived, so that command
		// still runs.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void setAlarm(NotificationItem item) {
		Intent intent = new Intent(ACTION_SHOW_NOTIFICATION, null, this, NotificationService.class);
		intent.putExtra("type", item.type);
		// one pending intent per type, so setting a type again replaces its alarm
		PendingIntent operation = PendingIntent.getService(this, item.type, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, item.time, operation);
		// The alarm uses wall-clock milliseconds and wakes the device; a time already past fires
		// at once.
		Log.i(TAG, "alarm " + item.type + " at " + item.time);
	}

	private void showNotification(NotificationItem item) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel that already exists changes nothing, so calling this for every
			// notification is harmless.
			manager.createNotificationChannel(new NotificationChannel(TAG, getString(getId("app_name", "string")),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, TAG);
		} else {
			builder = new Notification.Builder(this);
		}
		PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MoleVillage.class), PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(getId("mole_icon", "drawable")).setContentTitle(item.title).setContentText(item.text)
				.setWhen(item.time).setContentIntent(open).setAutoCancel(true);
		// The type is also the notification id, so a new notification of the same type replaces an
		// unread one.
		manager.notify(item.type, builder.build());
	}

	private int getId(String name, String type) {
		// Returns 0 when no resource has that name and type.
		return getResources().getIdentifier(name, type, getPackageName());
	}
}

/*
 * Checks the notification path end to end in the running app. AndroidControl.setNotification
 * starts NotificationService, which keeps one row per type in NotificationData and arms an
 * AlarmManager alarm at the stored time. Running the alarm's saved intent as a new service start
 * shows the notification and deletes the row. A boot broadcast must re-arm every stored row, and
 * NotificationData's insert and update rules are checked directly. The sandbox only records
 * startService calls, so every service start is run by hand with runStartedService.
 */
package com.qualelio.molevillage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class NotificationTest extends ShellTest {

	/** Runs the service the app's last startService asks for, found through the manifest. */
	private void runStartedService(Application app) {
		// Each call takes the next recorded start, in order. The resolveService check fails unless
		// the manifest maps the intent to NotificationService. startCommand(0, 1) then passes the
		// intent to onStartCommand with start id 1.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(app.getPackageName(), intent.getPackage()); // a service intent must be explicit
		assertEquals(NotificationService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
		Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
	}

	private List<ScheduledAlarm> alarms(Application app) {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void notificationIsStoredArmedAndWhenDueShownAndRemoved() {
		Application app = activity.getApplication();
		// Taken before the calls so the stored time can be bracketed: it must fall between before
		// + 3600 s and now + 3600 s.
		long before = System.currentTimeMillis();
		AndroidControl.setNotification(3, 60, "体力已满", "快回来种地吧");
		// Type 3 is set a second time, so the second call must replace the first. Only its text
		// and its 3600-second delay remain, and only one alarm exists.
		AndroidControl.setNotification(3, 3600, "体力已满", "小鼹鼠在等你");
		// idle lets both calls reach startService. The two recorded starts are then run one at a
		// time.
		idle();
		runStartedService(app);
		runStartedService(app);

		NotificationItem stored = new NotificationData(app).query(3);
		assertEquals("小鼹鼠在等你", stored.text);
		// 3600 s is 3600000 ms, so the window is only the time spent between before and this line.
		assertTrue(stored.time >= before + 3600000L && stored.time <= System.currentTimeMillis() + 3600000L);
		assertEquals(1, alarms(app).size());
		ScheduledAlarm alarm = alarms(app).get(0);
		assertEquals(stored.time, alarm.getTriggerAtMs());

		// Runs the PendingIntent's saved intent the way the firing alarm would, under a new start
		// id.
		Robolectric.buildService(NotificationService.class, shadowOf(alarm.operation).getSavedIntent())
				.create().startCommand(0, 2);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(3);
		assertEquals("体力已满", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("小鼹鼠在等你", shown.extras.getString(Notification.EXTRA_TEXT));
		// The small icon must be the mole_icon drawable, looked up by name.
		assertEquals(SystemInfo.context.getResources().getIdentifier("mole_icon", "drawable", app.getPackageName()),
				shown.getSmallIcon().getResId());
		// Showing the notification deletes its row, so type 3 is gone from storage.
		assertNull(new NotificationData(app).query(3));
	}

	@Test
	public void bootReArmsEveryStoredNotification() {
		Application app = activity.getApplication();
		NotificationData data = new NotificationData(app);
		data.insert(new NotificationItem(1, 5000L, "甲", "一"));
		data.insert(new NotificationItem(2, 9000L, "乙", "二"));
		// Only the broadcast is sent. Its receiver must start the service, which the test then
		// runs by hand.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		runStartedService(app);
		assertEquals(2, alarms(app).size());
		// Alarms are expected in row order, 5000 before 9000, at exactly the stored times even
		// though those lie in the past.
		assertEquals(5000L, alarms(app).get(0).getTriggerAtMs());
		assertEquals(9000L, alarms(app).get(1).getTriggerAtMs());
	}

	@Test
	public void dataKeepsOneRowPerTypeAndUpdatesOnlyExistingTypes() {
		NotificationData data = new NotificationData(activity);
		data.insert(new NotificationItem(1, 100L, "甲", "一"));
		// A second insert for an existing type is ignored, so the title stays the first one.
		data.insert(new NotificationItem(1, 200L, "乙", "二"));
		// update for type 2, which has no row, adds nothing.
		data.update(new NotificationItem(2, 300L, "丙", "三"));
		assertEquals(1, data.queryAll().size());
		assertEquals("甲", data.query(1).title);
		data.update(new NotificationItem(1, 400L, "丁", "四"));
		assertEquals(400L, data.query(1).time);
		assertEquals("四", data.query(1).text);
		assertNull(data.query(2));
	}
}

/*
 * Robolectric tests for the statistics path. AnalyseManager queues session and event records
 * through DataManager, a StatisticsThread sends them with Http, NetPackageManager packs and signs
 * them, and FileOperator holds overflow records on disk. Standard output is teed into serverLog
 * around each test, and the assertions read the printed server output from it. Several tests reach
 * into fields such as mAnalyseThread, mDataMgr and mSemp, or set private ones through
 * ReflectionHelpers, so they depend on those names. waitFor idles the main looper while it polls,
 * because results come from the sender thread as well as from posted main-thread work.
 */
package com.qualelio.AnalyseMain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnalyseMainTest {

	/**
	 * Kept so the tee can still print to the console and restoreStandardOutput can put it back
	 * afterwards.
	 */
	private final PrintStream out = System.out;
	private final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

	@Before
	public void teeStandardOutput() {
		// Every byte goes both to the real output and to serverLog. Autoflush true pushes each
		// println through at once.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				// The sender thread writes while the test thread reads through serverLog(), so
				// both sides lock the same buffer.
				synchronized (serverLog) {
					serverLog.write(b);
				}
			}
		}, true));
	}

	@After
	public void restoreStandardOutput() {
		System.setOut(out);
	}

	private String serverLog() {
		synchronized (serverLog) {
			// Decodes everything written so far; it is a snapshot, so later output needs another
			// call.
			return new String(serverLog.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** An activity on a device whose active network is connected Wi-Fi (8 Mbit/s down). */
	static Activity wifiActivity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		ShadowConnectivityManager shadow = shadowOf(cm);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // newInstance leaves the type name null
		shadow.setActiveNetworkInfo(wifi);
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(caps).setLinkDownstreamBandwidthKbps(8000);
		// getActiveNetwork is read after setActiveNetworkInfo, so the capabilities attach to the
		// network that is now active.
		shadow.setNetworkCapabilities(cm.getActiveNetwork(), caps);
		return activity;
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Allows 20 s in total. Each pass idles the main looper so posted work can run, then
		// sleeps 20 ms, and the test fails once the deadline passes.
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static HashMap<String, String> params(String... pairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Takes alternating key and value arguments; an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** A record as DataManager builds it; each gets its own copy of the resolution text. */
	private static AttachData record(boolean realtime, String... pairs) {
		AttachData d = new AttachData();
		d.isRealtime = (byte) (realtime ? 1 : 0);
		d.udid = d.user_id = "u1";
		d.device_type = "Phone";
		d.carrier_name = "WIFI";
		d.firmware_version = "robolectric";
		d.language = "zh";
		d.region = "CN";
		d.OS_name = "Linux";
		// new String gives each record a distinct object with equal text, so the packing test
		// shows that deduplication works by value, not by reference.
		d.resolution_name = new String("(1280*720)");
		d.stringVec.addAll(Arrays.asList(pairs));
		return d;
	}

	@Test
	public void sessionEventsArePostedToTheStatsServerAndRemoved() throws Exception {
		// Starting offline makes the events pile up and the sender park, until checkIsNetValidate
		// brings the network back.
		Http.isNetConnected = false;
		AnalyseManager manager = new AnalyseManager(wifiActivity());
		assertEquals(1000, NetWorkInfo.getCurNetSpeed("10.1.1.163"));
		manager.startSession("mole", "1.0", "test", "u1");
		manager.logEvent("Login", false, params("level", "3"));
		manager.setUserId("u2");
		manager.logEvent("Score", true, params("score", "100", "stage", "2"));
		Thread sender = manager.mAnalyseThread.mThread;
		// WAITING means the sender has parked with data still unsent, which the next assertion
		// confirms.
		waitFor(() -> sender.getState() == Thread.State.WAITING);
		assertFalse(manager.mDataMgr.isDataSendOver());

		// Checks connectivity again on the Wi-Fi activity, which must wake the parked sender so it
		// drains the queue.
		manager.checkIsNetValidate();
		waitFor(() -> manager.mDataMgr.isDataSendOver() && sender.getState() == Thread.State.WAITING);
		// endSession must also end the sender thread, so the final wait needs both an empty queue
		// and a dead thread.
		manager.endSession();
		waitFor(() -> manager.mDataMgr.isDataSendOver() && !sender.isAlive());

		String log = serverLog();
		assertTrue(log, log.contains("game=mole version=1.0 channel=test events=["));
		for (String event : new String[] {"SessionStart", "Login__count{level=3}", "SessionPause"}) {
			assertTrue(event + " in " + log, log.contains(event));
		}
		// HashMap gives no fixed order for score and stage, so both orders are accepted.
		assertTrue(log, log.matches("(?s).*Score__count\\{(score=100, stage=2|stage=2, score=100)\\}.*"));
		// No upload may be answered with status 400.
		assertFalse(log, log.contains("stats: 400"));
	}

	@Test
	public void onlyLosingWifiParksTheSenderAndStopEndsIt() throws Exception {
		Activity activity = wifiActivity();
		AnalyseManager manager = new AnalyseManager(activity);
		// With no session there is no sender yet, and the check must still set isNetConnected
		// without touching one.
		manager.checkIsNetValidate(); // before any session: no sender yet
		assertTrue(Http.isNetConnected);
		// A fresh sender is installed by hand and not started, so its waiting flag can be read
		// directly.
		StatisticsThread sender = new StatisticsThread();
		manager.mAnalyseThread = sender;
		Http.checkNetWorkEnable(activity);
		// Connected Wi-Fi must not park the sender.
		assertFalse(ReflectionHelpers.<Boolean>getField(sender, "mIsWaiting"));

		// Without Wi-Fi, a single check must both clear isNetConnected and park the sender.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null); // no Wi-Fi at all
		Http.checkNetWorkEnable(activity);
		assertFalse(Http.isNetConnected);
		assertTrue(ReflectionHelpers.<Boolean>getField(sender, "mIsWaiting"));

		sender.mThread = new Thread(sender);
		// mIsWaiting is already true, so the thread parks straight away. stop must wake it, or the
		// join below times out and the assertion fails.
		sender.start(); // parked from the start
		waitFor(() -> sender.mThread.getState() == Thread.State.WAITING);
		sender.stop(); // the session's end lets it finish
		sender.mThread.join(5000);
		assertFalse(sender.mThread.isAlive());
	}

	@Test
	public void anEventThatFailsReturnsThePermit() {
		AnalyseManager manager = new AnalyseManager(wifiActivity());
		StatisticsThread sender = new StatisticsThread();
		// With mIsRunning true, logEvent treats this object as the live session sender even though
		// no thread runs.
		ReflectionHelpers.setField(sender, "mIsRunning", true); // a session's sender, not started
		manager.mAnalyseThread = sender;
		// The map is immutable, so adding event_name throws inside logEvent; the permit taken for
		// the event must still be returned.
		manager.logEvent("Level", true, Collections.singletonMap("level", "3")); // can't take event_name
		assertEquals(1, manager.mSemp.availablePermits());
		manager.logEvent("Level", true, params("level", "4"));
		// The next event uses a mutable map and must go through, stored as one realtime record.
		assertEquals(1, manager.mDataMgr.mRunTimeDataVec.size());
		// map_parameters is cleared after each event, so nothing carries over to the next one.
		assertTrue(manager.map_parameters.isEmpty());
	}

	@Test
	public void packingDeduplicatesStringsSignsAndKeepsTheBudget() throws Exception {
		// Basic info goes into every package header, so it is set before any packing.
		NetPackageManager.setBasicInfo("mole", "1.0", "test");
		Vector<AttachData> runtime = new Vector<AttachData>(Arrays.asList(record(true, "event_name", "SessionStart")));
		Vector<AttachData> later = new Vector<AttachData>(Arrays.asList(
				record(false, "event_name", "Login__count", "level", "3"),
				record(false, new String("level"), "4", "event_name", "Login__count")));
		later.get(1).udid = later.get(1).user_id = "u2"; // two strings in these lists move the rest
		MyInteger usedRuntime = new MyInteger(0);
		MyInteger usedLater = new MyInteger(0);

		// Budget: the record that crosses it is still packed; a total equal to it leaves room.
		NetPackageManager.setPackMaxSize(1);
		// With a 1-byte budget the realtime record alone crosses it and is still packed:
		// usedRuntime is 1 and usedLater 0. Its pkg_len is the size of a one-record package.
		int oneRecord = NetPackageManager.getValidDataPackage(runtime, later, usedRuntime, usedLater).mDataHeader.pkg_len;
		assertEquals(1, usedRuntime.intValue());
		assertEquals(0, usedLater.intValue());
		// Each call packs from the start again. With the budget at exactly that size, the realtime
		// record fills it with room left, so the first later record is packed too and usedLater
		// becomes 1.
		NetPackageManager.setPackMaxSize(oneRecord);
		NetPackageManager.getValidDataPackage(runtime, later, usedRuntime, usedLater);
		assertEquals(1, usedLater.intValue());

		NetPackageManager.setPackMaxSize(1024);
		// 1024 bytes fits all three records, so usedLater is 2.
		DataPackage pkg = NetPackageManager.getValidDataPackage(runtime, later, usedRuntime, usedLater);
		assertEquals(2, usedLater.intValue());
		// Three records each hold their own String object for the resolution, yet only one entry
		// is stored.
		assertEquals(1, pkg.mCharArrayInfo.mapInfoMap.get("resolution_name").size());
		// Keys and values go into separate tables in first-seen order. event_name comes before
		// level even though the second later record lists level first, and the values read
		// SessionStart, Login__count, 3, 4.
		assertEquals(Arrays.asList("event_name", "level"), pkg.mCharArrayInfo.mapInfoMap.get("user_log_key"));
		assertEquals(Arrays.asList("SessionStart", "Login__count", "3", "4"), pkg.mCharArrayInfo.mapInfoMap.get("user_log_value"));

		byte[] bytes = NetPackageManager.getNetStreamBytes(pkg);
		// pkg_len must match the serialized length exactly.
		assertEquals(pkg.mDataHeader.pkg_len, bytes.length);
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		// Bytes 16 to 31 hold an MD5 over everything from byte 32 onward, finished with the key
		// bytes.
		md5.update(bytes, 32, bytes.length - 32);
		assertArrayEquals(md5.digest("SECRET_KEY".getBytes("UTF-8")), Arrays.copyOfRange(bytes, 16, 32));

		// Declares 200 as the success status, so sendMessageToServer returns true for it.
		Http.setSucCode(200);
		assertTrue(Http.sendMessageToServer(bytes, "http://stats.example/t/"));
		// The log lists the events in packing order, each with its parameters.
		assertTrue(serverLog(), serverLog().contains(
				"events=[SessionStart, Login__count{level=3}, Login__count{level=4}]"));
	}

	@Test
	public void fileOperatorWritesReadsAndRewritesRecords() {
		FileOperator file = new FileOperator();
		AttachData noDeviceType = record(false, "event_name", "X");
		// Clearing device_type makes the record one that writeDataToFile refuses.
		noDeviceType.device_type = null;
		assertFalse(file.writeDataToFile(noDeviceType)); // and nothing of it stays
		assertTrue(file.writeDataToFile(record(false, "event_name", "A")));
		// The realtime record carries non-ASCII text that must survive the round trip.
		assertTrue(file.writeDataToFile(record(true, "event_name", "B", "k", "中文")));

		AttachData read = new AttachData();
		assertTrue(file.readDataFromFile(read)); // realtime first
		assertEquals(Arrays.asList("event_name", "B", "k", "中文"), read.stringVec);
		assertEquals("(1280*720)", read.resolution_name);
		file.writeDataToFile(record(false, "event_name", "C")); // after a read: appended

		assertTrue(file.reWriteToFile()); // drops B
		FileOperator reopened = new FileOperator(); // keeps what the file holds
		for (String expected : new String[] {"A", "C"}) {
			read = new AttachData();
			assertTrue(reopened.readDataFromFile(read));
			assertEquals(expected, read.stringVec.get(1));
		}
		// Only A and C remain, so a third read returns false.
		assertFalse(reopened.readDataFromFile(new AttachData()));
	}

	@Test
	public void pastTheMemoryLimitRecordsGoToTheFile() {
		DataManager data = new AnalyseManager(wifiActivity()).mDataMgr;
		for (int i = 0; i <= 101; i++) { // no cap on the number of records
			assertTrue(data.writeTempAttachData(params("event_name", "e"), false));
		}
		data.mNoRunTimeDataVec.clear(); // as if sent
		// new char[10000] holds only '\0', and replace turns it into 10,000 x's; at two bytes per
		// char that is the 20 KB per record counted below.
		HashMap<String, String> big = params("text", new String(new char[10000]).replace('\0', 'x'));
		for (int i = 0; i < 4; i++) {
			// A different n each time lets the records be told apart when they are read back from
			// the file.
			big.put("n", "" + i);
			// The write returns true even when the record goes to the file rather than to memory.
			assertTrue(data.writeTempAttachData(big, false));
		}
		assertEquals(3, data.mNoRunTimeDataVec.size()); // 3 x 20 KB pass 50 KB: the 4th goes to file
		assertTrue(data.writeTempAttachData(params("event_name", "SessionPause"), true));
		assertEquals(1, data.mRunTimeDataVec.size()); // it displaced the newest non-realtime record
		assertEquals(2, data.mNoRunTimeDataVec.size());

		// The file gives back the 4th record (n=3) first, then the displaced 3rd record (n=2), and
		// then nothing more.
		for (String n : new String[] {"3", "2"}) {
			AttachData read = new AttachData();
			assertTrue(data.mFileOperator.readDataFromFile(read));
			assertTrue(read.stringVec.contains(n));
		}
		assertFalse(data.mFileOperator.readDataFromFile(new AttachData()));
	}
}

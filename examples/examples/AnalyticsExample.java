/*
 * Drives the analytics manager inside a Robolectric activity. It first shadows the connectivity
 * service so the active network is connected Wi-Fi with 8000 kbps downstream, then starts a
 * session and logs two events with string parameter maps. Before ending the session it looks for
 * the live thread named "Statistics Thread" so it can join that thread afterwards. The network
 * setup comes first because NetWorkInfo.getCurNetSpeed reads the capabilities of the activity's
 * active network.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import com.qualelio.AnalyseMain.AnalyseManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The analytics library's caller: a session with two events; the stand-in server logs them decoded. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

	@Test
	public void sessionWithTwoEvents() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The device (the host's part): Wi-Fi connected, 8 Mbit/s down.
		ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// ShadowNetworkInfo.newInstance takes no type name, so the field is set directly and
		// getTypeName on the active network reports WIFI.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(caps).setLinkDownstreamBandwidthKbps(8000);
		// The capabilities are registered under the active network's handle, which is the handle
		// getCurNetSpeed passes to getNetworkCapabilities. 8000 kbps divided by 8 gives 1000 KB/s
		// there.
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);

		AnalyseManager manager = new AnalyseManager(activity);
		manager.startSession("MoleVillage", "1.0", "example", "player-1");
		System.out.println("[example] session started");
		Map<String, String> level = new HashMap<String, String>();
		level.put("level", "3");
		level.put("score", "1200");
		manager.logEvent("LevelComplete", false, level);
		Map<String, String> buy = new HashMap<String, String>();
		buy.put("item", "锤子");
		buy.put("price", "6");
		manager.logEvent("BuyItem", true, buy);
		System.out.println("[example] logged LevelComplete " + level + " and BuyItem " + buy);

		Thread sender = null;
		// Every live thread is scanned. If several match the name, the last one seen is kept.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("Statistics Thread") && t.isAlive()) {
				sender = t;
			}
		}
		manager.checkIsNetValidate(); // Wi-Fi is up: the sender posts what is queued
		manager.endSession();
		// The join waits at most 20 seconds and returns either way. isAlive then tells whether the
		// sender finished in that time.
		sender.join(20000);
		System.out.println("[example] session ended, sender " + (sender.isAlive() ? "still running" : "done"));
	}
}

/*
 * Static helpers gather device, package and network details for the login code, mostly by
 * delegating to DeviceInfo, and build login failure objects from the shared error code. The
 * network helpers block the calling thread.
 */
package com.qualelio.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.qualelio.AnalyseMain.DeviceInfo;
import com.qualelio.data.AccountParams;
import com.qualelio.data.LoginFile;
import com.qualelio.data.SdCard;
import com.qualelio.outInterface.LoginFailObject;
import com.qualelio.outInterface.LoginModule;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;

/**
 * 登录模块的设备信息与公共方法;设备信息取自 AnalyseMain.DeviceInfo
 */
public class CommonUtil {
	/** 设备型号,本地账号的显示名 */
	public static String model = Build.MODEL;
	/** 登录账号类型:3 本地udid,2 微博账号 */
	public static int udid_type;

	private Context context;

	public CommonUtil(Context context) {
		this.context = context;
	}

	public static String getPackageName() {
		return LoginModule.context.getPackageName();
	}

	public static String getPackageName(Context c) {
		return c.getPackageName();
	}

	/**
	 * 已保存的udid优先(本地文件,其次SD卡),都没有时取设备的udid
	 */
	public static String getUdid() {
		// LoginFile and SdCard both report a missing value as an empty string, which is what these
		// checks test; a null would pass through unchanged.
		String udid = new LoginFile(LoginModule.context).getUdid();
		if ("".equals(udid)) {
			udid = SdCard.getUdid();
		}
		if ("".equals(udid)) {
			udid = DeviceInfo.fetchUdid(LoginModule.context);
		}
		return udid;
	}

	public static String getCarrier(Context c) {
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service yields an empty carrier rather than null.
		return tm == null ? "" : tm.getNetworkOperatorName();
	}

	public static String getPhoneType(Context c) {
		return DeviceInfo.getPhoneType(c);
	}

	public static String getDeviceLanguage(Context c) {
		return DeviceInfo.getDeviceLanguage(c);
	}

	public static String getDeviceRegion(Context c) {
		return DeviceInfo.getDeviceRegion(c);
	}

	public static String getDeviceDisplayMetrics(Context c) {
		// The context must be an Activity, or the cast throws ClassCastException.
		return DeviceInfo.getDeviceDisplayMetrics((Activity) c);
	}

	public static String getOSProperty() {
		return DeviceInfo.getOSProperty("os.name");
	}

	public static String getVersionName(Context c) {
		try {
			return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 下载图片,失败返回null */
	public static Bitmap getBitmapFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read are each limited to ten seconds; any failure, a timeout included,
			// returns null, and decodeStream also returns null for data it cannot decode.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isStrInArray(String s, String[] arr) {
		if (arr != null) {
			for (String a : arr) {
				// A null array gives false, but a null s throws because equals is called on it.
				if (s.equals(a)) {
					return true;
				}
			}
		}
		return false;
	}

	/** 本机的IPv4地址,没有时返回 "" */
	public String fetchIP() {
		try {
			// Returns the first non-loopback IPv4 address in the order the interfaces are listed;
			// any error is swallowed and falls through to the empty result.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 按 CommonErroDo.errocode 生成失败信息:1 授权失败,2 网络异常,3 连接服务器超时
	 */
	public LoginFailObject getLoginFailInfo() {
		switch (CommonErroDo.errocode) {
		case 1:
			return new LoginFailObject("authorize", "", 1, "授权失败");
		case 2:
			return new LoginFailObject("fetchUserid", AccountParams.loginUrl, 2, "网络异常，请检查您的网络");
		case 3:
			return new LoginFailObject("fetchUserid", AccountParams.loginUrl, 3, "连接服务器超时，请稍后重试");
		default:
			// Unknown codes keep their number and fall back to a generic message.
			return new LoginFailObject("", "", CommonErroDo.errocode, "未知错误");
		}
	}
}

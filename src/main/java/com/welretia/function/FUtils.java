package com.welretia.function;

import java.util.List;
import java.util.UUID;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class FUtils {
	private static final String PREFS_NAME = "FUtils";
	private static final String PREF_DEVICE_ID = "DeviceId";

	/** True when the active network is connected, whatever its type. */
	public static boolean IsNetWorkConnected(Context p_Context) {
		NetworkInfo info = GetActiveNetworkInfo(p_Context);
		return info != null && info.isConnected();
	}

	/** True when the active network is a connected Wi-Fi network. */
	public static boolean IsWifiConnected(Context p_Context) {
		NetworkInfo info = GetActiveNetworkInfo(p_Context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** True when a running service has the given full class name. */
	public static boolean isServiceWork(Context p_Context, String p_sClassName) {
		ActivityManager manager = (ActivityManager) p_Context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = manager
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(p_sClassName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Settings.Secure.ANDROID_ID, or else a random id kept in the preferences so that it stays the
	 * same on later calls. Never null.
	 */
	public static String GetDeviceId(Context p_Context) {
		String sId = Settings.Secure.getString(p_Context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (sId != null && sId.length() != 0) {
			return sId;
		}
		SharedPreferences prefs = p_Context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		sId = prefs.getString(PREF_DEVICE_ID, "");
		if (sId.length() == 0) {
			sId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(PREF_DEVICE_ID, sId).commit();
		}
		return sId;
	}

	private static NetworkInfo GetActiveNetworkInfo(Context p_Context) {
		ConnectivityManager manager = (ConnectivityManager) p_Context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}

/*
 * Reports the active network as none, wifi or mobile, using the ConnectivityManager reached
 * through ECloudApp.i().
 */
package com.mirero.ecloud.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mirero.ecloud.ECloudApp;

/**
 * 当前网络类型。
 */
public final class NetworkUtil {

	private NetworkUtil() {
	}

	/** "none"（无网络）、"wifi" 或 "mobile" */
	public static String getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) ECloudApp.i().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected type other than Wi-Fi is reported as mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}

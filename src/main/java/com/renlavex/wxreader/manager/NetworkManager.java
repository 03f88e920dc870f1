/*
 * Network state checks: whether any network is connected, and whether it is Wi-Fi or mobile.
 */
package com.renlavex.wxreader.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkManager {

	public enum NetworkState {
		NONE, WIFI, MOBILE
	}

	private static NetworkManager instance;

	/** The state found by the last getInstance call. */
	public NetworkState networkState = NetworkState.NONE;

	/** Returns the manager with networkState read afresh. */
	public static NetworkManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkManager();
		}
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			instance.networkState = NetworkState.NONE;
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			instance.networkState = NetworkState.WIFI;
		} else {
			instance.networkState = NetworkState.MOBILE;
		}
		return instance;
	}

	public static boolean checkNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}

/*
 * A shared instance, created on first request, reports whether the device currently has a
 * connected active network.
 */
package com.brarinor.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkManager {

	private static NetWorkManager netWorkManager;

	public static synchronized NetWorkManager getNewInstance() {
		if (netWorkManager == null) {
			netWorkManager = new NetWorkManager();
		}
		return netWorkManager;
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// If there is no connectivity service or no active network, the device counts as offline,
		// so the method returns false rather than throwing.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

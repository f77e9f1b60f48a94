/*
 * Reports whether the active network is connected, via ConnectivityManager; checkNetwork delegates
 * to isNetActive.
 */
package org.teldanix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HelperNetwork {

	/** 是否有网络连接 */
	public static boolean checkNetwork(Context context) {
		return isNetActive(context);
	}

	public static boolean isNetActive(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which is treated as offline.
		return info != null && info.isConnected();
	}
}

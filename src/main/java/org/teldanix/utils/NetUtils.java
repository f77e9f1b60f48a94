/*
 * Returns true only when an active network exists, is connected and is of mobile type; Wi-Fi or no
 * network gives false.
 */
package org.teldanix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	/** 当前连接的是否为移动网络 */
	public static boolean isMobileConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}

/*
 * Records on each connectivity broadcast whether downloading is allowed, in the instance field
 * canDown. No active network clears it and a connected Wi-Fi network sets it. A Wi-Fi network in
 * any other state falls back to the boolean "3G" setting in the Settings preferences, default
 * false. Other network types leave canDown unchanged.
 */
package org.teldanix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetworkReceiver extends BroadcastReceiver {

	private Context context;

	private String STORE_NAME = "Settings";
	private boolean canDown;


	private boolean getPreference(String key) {
		SharedPreferences p = context.getSharedPreferences(STORE_NAME,
				Context.MODE_PRIVATE);
		return p.getBoolean(key, false);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// getPreference reads preferences through this field, so it must be assigned before that
		// call.
		this.context = context;

		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// 如果网络断开
		if (info == null) {
			canDown = false;
			// 如果wifi
		} else if (info.getType() == ConnectivityManager.TYPE_WIFI) {

			// 检测当前网络状态
			if (info.getState() == State.CONNECTED) {
				canDown = true;
			} else {
				canDown = getPreference("3G");
			}
		}
	}
}

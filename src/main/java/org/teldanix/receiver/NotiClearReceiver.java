package org.teldanix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.utils.WtLog;

/**
 * Sets GloableParameters.notiCount to zero on any broadcast it receives, so the next push in
 * MyReceiver.showNotification starts counting unread messages from one.
 */
public class NotiClearReceiver extends BroadcastReceiver {

	private static final String TAG = "NotiClearReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		WtLog.i(TAG, "通知被删除了");
		GloableParameters.notiCount = 0;
	}
}

/*
 * Shows the image at the intent's "uri" extra in the home page's avatar view whenever a matching
 * broadcast arrives; null intents are ignored.
 */
package org.teldanix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;

class MyBroadcastReceiver extends BroadcastReceiver {
	HomePageActivity activity;

	MyBroadcastReceiver(HomePageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			ImageLoader.getInstance().displayImage(
					intent.getStringExtra("uri"), activity.photoView);
		}
	}
}

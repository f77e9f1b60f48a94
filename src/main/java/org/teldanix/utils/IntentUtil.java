/*
 * Opens a URL in whichever activity handles ACTION_VIEW for it.
 */
package org.teldanix.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtil {

	/** 用浏览器打开网页 */
	public static void startIntent(String url, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK allows a non-activity context, such as the application, to start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}

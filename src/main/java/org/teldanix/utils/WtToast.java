/*
 * Reuses one static Toast for every message, so a new text replaces the one showing instead of
 * queuing behind it.
 */
package org.teldanix.utils;

import android.content.Context;
import android.widget.Toast;

public class WtToast {

	private static Toast toast;

	/**
	 * 默认显示短Toast
	 * @param context
	 * @param text
	 */

	public static void show(Context context, String text) {
		// The first call's context is kept in the shared Toast for later calls; makeText replaces
		// the instance just constructed.
		if (toast == null) {
			toast = new Toast(context);
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);

		}
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setText(text);
		toast.show();
	}

	/**
	 * 带参数：Toast.LENGTH_SHORT OR Toast.LENGTH_LONG
	 * @param context
	 * @param text
	 * @param duration
	 */
	public static void show(Context context, String text, int duration) {
		if (toast == null) {
			toast = new Toast(context);
			toast = Toast.makeText(context, text, duration);
		}
		toast.setDuration(duration);
		toast.setText(text);
		toast.show();
	}

}

/*
 * Shows at most one progress dialog at a time through a static field, and shows an alert that
 * offers to open the wireless settings screen.
 */
package org.teldanix.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 进度框与无网络提示
 */
public class PromptManager {

	/**
	 * Holds a dialog built on the caller's context, so closeProgressDialog should run before that
	 * context goes away.
	 */
	private static ProgressDialog dialog;

	public static void showProgressDialog(Context context) {
		showProgressDialog(context, "请稍候...");
	}

	public static void showProgressDialog(Context context, String message) {
		// Closing first keeps a replaced dialog from staying on screen after its reference is
		// lost.
		closeProgressDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.show();
	}

	public static void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so a repeated close does nothing.
		dialog = null;
	}

	public static void showNoNetWork(final Context context) {
		new AlertDialog.Builder(context).setTitle("网络不可用").setMessage("当前没有可用的网络，请设置网络")
				.setPositiveButton("设置网络", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// Started from the dialog's own context without NEW_TASK.
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("取消", null).show();
	}
}

/*
 * Offers a new app version in a dialog and, when the user accepts, downloads the package on a
 * worker thread and passes it to the system package installer. Nothing is returned to the caller.
 * Any outcome other than installing comes back only as a message on the Handler given to the
 * constructor. Apart from that Handler and the Activity, the class keeps no state.
 */
package org.teldanix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import java.io.File;

import org.teldanix.bean.SoftWareInfo;
import org.teldanix.ui.view.MyProgressDialog;

/**
 * 新版本提示框：立即更新则下载安装包并安装；以后再说发送 1004，下载失败发送 1106。
 * 强制更新时不能取消。
 */
public class ShowDialog {

	private Activity activity;
	private Handler handler;

	public ShowDialog(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** isWifi 为 false 时提示将使用移动网络流量 */
	public void showUpDialog(String title, final SoftWareInfo info, boolean enforeUpdate,
			boolean isImportant, boolean isWifi) {
		String message = info.desc + "\n安装包大小：" + info.appSize;
		if (!isWifi) {
			message += "\n当前为移动网络，下载将消耗流量";
		}
		// With enforeUpdate true, Back and taps outside do nothing and no postpone button is added
		// below, so updating is the only way out.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title)
				.setMessage(message).setCancelable(!enforeUpdate)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						download(info.apkUrl);
					}
				});
		if (!enforeUpdate) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					handler.sendEmptyMessage(1004);
				}
			});
		}
		builder.show();
	}

	private void download(final String apkUrl) {
		// The progress dialog is created and shown on the calling thread before the worker starts,
		// and it is handed to the download so it can show progress.
		final MyProgressDialog pd = new MyProgressDialog(activity);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			public void run() {
				try {
					// The local file name is the URL's last path segment: a URL ending in
					// /a/app.apk gives app.apk. With no slash, lastIndexOf returns -1,
					// substring(0) keeps the whole URL.
					File f = MyDownload.myDown(apkUrl, pd, apkUrl.substring(apkUrl.lastIndexOf("/") + 1));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
					// The intent is started from the worker thread, and NEW_TASK lets the
					// installer open as a task of its own.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					// A failed download and a failed installer start both land here, and they are
					// reported the same way.
					pd.dismiss();
					handler.sendEmptyMessage(1106);
				}
			}
		}.start();
	}
}

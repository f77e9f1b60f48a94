/*
 * Turns an image URL into a local .jpg path under a fixed data folder. When that file exists and
 * notices are on, it posts message 0x1001 to the caller's Handler, carrying the loader's position
 * and the file path. When the file is missing it starts a DownloadThread that writes to that file
 * and reports back to the inner MyHandler. A 0xd message there sends the same 0x1001 notice using
 * the shared file field. Each loadBitmap call overwrites that field, so a later download reply
 * reports whichever path was set most recently.
 */
package org.teldanix.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;

import org.teldanix.constant.GlobalURL;

public class AsyncBitmapLoader {
	private int position;
	private Handler callback;
	private DownloadThread thread = null;
	private boolean notice;// 是否通知回调
	/**
	 * Holds the loader only weakly, so a pending download reply does not keep the loader alive.
	 */
	private Handler handler = new MyHandler(this);
	File file;

	// 自写图片加载回调
	public AsyncBitmapLoader(Handler hnd, int position, boolean callnotice) {
		this.callback = hnd;
		this.position = position;
		this.notice = callnotice;
	}

	final void loadImage(String path) {
		Message msg = callback.obtainMessage(0x1001);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putString("bitmapURL", path);
		msg.setData(bundle);
		callback.sendMessage(msg);
	}

	public void loadBitmap(String imageURL) {
		String imagePath;
		try {
			imagePath = imageURL.substring(imageURL.lastIndexOf("/") + 1,
					imageURL.lastIndexOf("."));
		} catch (Exception e) {
			Log.e("tag", e.toString());
			return;
		}
		// imageName keeps the whole URL up to the extension, so the download URL built below
		// replaces any extension with ".jpg".
		String imageName = imageURL.substring(0, imageURL.lastIndexOf("."));
		file = new File(GlobalURL.SPATH + "/html/jalnorioData/wats/" + imagePath + ".jpg");
		if (file.exists()) {
			// 通知显示图片
			if (notice)
				loadImage(file.getAbsolutePath());
		} else {
			// 开线程下载图片
			imageURL = imageName + ".jpg";
			// Only one thread is kept; one that has already been started is replaced, since Java
			// rejects a second start() on the same Thread with IllegalThreadStateException.
			if (null == thread || thread.getState() != Thread.State.NEW) {
				thread = new DownloadThread(imageURL, handler, file);
			}
			thread.start();
		}
	}

	// 本地文件不存在时从指定地址下载
	public void loadBitmap(String imageURL, String mark_imageURL) {
		// Works like loadBitmap(String) except that the download comes from mark_imageURL;
		// imageURL only supplies the local file name.
		String imagePath;
		try {
			imagePath = imageURL.substring(imageURL.lastIndexOf("/") + 1,
					imageURL.lastIndexOf("."));
		} catch (Exception e) {
			Log.e("tag", e.toString());
			return;
		}
		String imageName = imageURL.substring(0, imageURL.lastIndexOf("."));
		file = new File(GlobalURL.SPATH + "/html/jalnorioData/wats/" + imagePath + ".jpg");
		if (file.exists()) {
			// 通知显示图片
			if (notice)
				loadImage(file.getAbsolutePath());
		} else {
			// 开线程下载图片
			imageURL = imageName + ".jpg";
			if (null == thread || thread.getState() != Thread.State.NEW) {
				thread = new DownloadThread(mark_imageURL, handler, file);
			}
			thread.start();
		}
	}

	public interface ImageCallBack {
		public void imageLoad(String imagePath);

	}

	static class MyHandler extends Handler {
		private final WeakReference mActivity;

		MyHandler(AsyncBitmapLoader activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AsyncBitmapLoader activity = (AsyncBitmapLoader) mActivity.get();
			if (activity == null) {
				return;
			}
			super.handleMessage(msg);

			// 0xd is the only code acted on. It is taken to mean the download has finished, and
			// the path is reported whatever the notice flag says.
			if (msg.what == 0xd) {
				activity.loadImage(activity.file.getPath());

			}
		}
	}
}

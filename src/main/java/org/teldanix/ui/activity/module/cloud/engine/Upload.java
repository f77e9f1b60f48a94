/*
 * Holds the app-wide upload queue in static collections and starts uploads from it. upload maps a
 * queue key to its LocalFileItem, and uploading maps the keys handed to the thread pool to what
 * submit returned. UploadTask.run removes finished keys from uploading and stop. getUploadList
 * reloads the queue from the database for the logged-in user. startUpload saves the queue back and
 * submits a task for each eligible entry.
 */
package org.teldanix.ui.activity.module.cloud.engine;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import org.teldanix.bean.LocalFileItem;
import org.teldanix.bean.MyJob;
import org.teldanix.db.UploadFileDBUtil;
import org.teldanix.ui.activity.GloableParameters;

public class Upload {
	protected static final String TAG = "Upload";
	public static HashMap upload = new HashMap();
	public static ConcurrentHashMap uploading = new ConcurrentHashMap();
	public static HashSet stop = new HashSet();
	/**
	 * Always returns true, so an entry is never skipped for lack of network.
	 */
	static boolean checkNet() {
		return true;
	}

	public static void getUploadList(Context context) {
		upload.clear();
		UploadFileDBUtil.getIntence(context).getFileList(upload,
				GloableParameters.login.studentId,
				GloableParameters.login.site[0].JGID);
	}

	public static void startUpload(final Context context, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					UploadFileDBUtil.getIntence(context).record(
							upload,
							GloableParameters.login.studentId,
							GloableParameters.login.site[0].JGID);
					Iterator iter = upload.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Entry) iter.next();
						String tmpFilePath = (String) entry.getKey();
						String filePath;
						// A key may carry a suffix after "#$%"; only the part before it is the
						// local path, so "/sdcard/a.txt#$%x" gives "/sdcard/a.txt".
						if(tmpFilePath.contains("#$%")){
							int endIndex = tmpFilePath.indexOf("#$%");
							filePath = tmpFilePath.substring(0, endIndex);
						}else{
							filePath = tmpFilePath;
						}
						File file = new File(filePath);
						if(file.exists()){
						LocalFileItem item = (LocalFileItem) upload
								.get(entry.getKey());
						// Skips entries already marked uploaded or already present in uploading,
						// so calling startUpload again does not queue the same key twice.
						if (!item.upload&&!uploading.containsKey(entry.getKey())
								&&file.isFile()) {
							if (Upload.checkNet()) {
								Log.e(TAG, "upload file " + file.getAbsolutePath());
								UploadTask task = new UploadTask(item, (String) entry.getKey(),
										context);
								MyJob job = new MyJob(task);
								ThreadPool pool = ThreadPool.getInstance();
								Log.d(TAG, "size" + uploading.size());
								uploading.put(entry.getKey(), pool.submit(job));
							}
						}
						}
					}
				} catch (Exception e) {
					// What = 5 carries the exception text, and the first exception ends the whole
					// loop.
					if (handler != null) {
						handler.obtainMessage(5, e.toString()).sendToTarget();
					}
				}
			}
		}.start();
		// What = 4 is sent right after the thread starts, so it can arrive before any task is
		// submitted.
		if (handler != null) {
			handler.sendEmptyMessage(4);
		}

	}

}

/*
 * Moves the app's cache root to a new storage path. setPath first checks that the path differs
 * from the stored one and has enough free space, and asks the user before going on with a
 * low-space path. showProgressDialog then clears downloaded course data and stops
 * WebServerManager's servers in the background. It deletes the old .JalnorioCommon directory and
 * records the new path once the deletion count completes.
 */
package org.teldanix.ui.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.StatFs;

import com.jalnorio.WebServerManager;

import java.io.File;
import java.util.ArrayList;

import org.teldanix.bean.CourseChild;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.ChildCourseDao;
import org.teldanix.db.CourseDao;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.utils.Course;
import org.teldanix.utils.FileUtils1;
import org.teldanix.utils.FileUtils1.DelFileListener;
import org.teldanix.utils.NginxUtil;
import org.teldanix.utils.PreferenceUtils;
import org.teldanix.utils.WtToast;

public class SettingCachePath {

	/**
	 * 可用空间下限500M
	 */
	private static final long AvailableMemory = 1024L * 1024L * 500L;

	public static boolean checkMemorry(String path) {
		StatFs statFs = new StatFs(path);
		long blockSize = statFs.getBlockSize();
		long blocks = statFs.getAvailableBlocks();
		// Free bytes are available blocks times block size, and only a value strictly above 500
		// MiB passes: 128000 free blocks of 4096 bytes is exactly 524,288,000 bytes and returns
		// false.
		long availableSpare = (blocks * blockSize);
		if (availableSpare > AvailableMemory) {
			return true;
		}
		return false;
	}

	public static boolean isLastPath(Context context, String path) {
		String sPath = PreferenceUtils.getPreference(PreferenceUtils.settings,
				PreferenceUtils.cache, context);
		// path must be non-null; a stored value that differs, or none, gives false.
		if (path.equals(sPath)) {
			return true;
		}
		return false;
	}

	public static void setPath(final Context context, final String path) {
		if (isLastPath(context, path)) {
			WtToast.show(context, "路径未改变！");
		} else {
			if (checkMemorry(path)) {
				showProgressDialog(context, path);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage("可用空间不足500M , 建议不修改路径");
				// Lets the user continue despite low space; the negative button only closes the
				// dialog.
				builder.setPositiveButton("修改",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showProgressDialog(context, path);
							}
						});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		}
	}

	@TargetApi(11)
	public static void showProgressDialog(final Context context,
			final String path) {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle("提示");
		dialog.setMessage("正在更改路径，请稍等...");
		dialog.setCancelable(false);
		dialog.setProgressStyle(0);

		// The old directory comes from the "Settings"/"path" preference; its file count is taken
		// here so the delete callback can tell when every file is gone.
		String sPath = PreferenceUtils.getPreference("Settings", "path",
				context);
		final File file = new File(sPath + File.separator + ".JalnorioCommon");
		if (!file.exists()) {
			file.mkdirs();
		}

		final FileUtils1 fileUtils = new FileUtils1();
		final int fileTotal = fileUtils.getFileTotal(file);

		dialog.show();
		new AsyncTask<String, Void, String>() {

			@Override
			protected String doInBackground(String... params) {
				CourseDao courseDao = CourseDao.getIntence(context);
				ChildCourseDao childCourseDao = new ChildCourseDao(context,
						GlobalUserInfo.USERID);
				// 删除已下载的课程
				ArrayList<Course> downloadCourse = courseDao
						.getDownloadCourse();
				for (int i = 0; i < downloadCourse.size(); i++) {
					// Each failure is caught and logged so one bad course does not stop the
					// remaining deletions.
					try {
						Course course = downloadCourse.get(i);
						GloableParameters.myController.myDeleteCourse(
								course.onlineid, courseDao);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				WebServerManager.stopall();
				ArrayList<CourseChild> downloadChild = childCourseDao
						.getDownloadChild();
				for (int i = 0; i < downloadChild.size(); i++) {
					WebServerManager
							.removetor(downloadChild.get(i).courseChapterTorname);
				}
				childCourseDao.deletAll();

				WebServerManager.stopServer();

				// 旧目录先改名再删除
				File f = new File(file.getAbsolutePath()
						+ System.currentTimeMillis());
				// The timestamp suffix frees the old name at once while deletion works on the
				// renamed tree.
				file.renameTo(f);
				fileUtils.delFile(f, new DelFileListener() {

					@Override
					public void delFileCallBack(int mCount) {
						// The new path goes into GlobalURL.SPATH and the preferences only when the
						// deleted count equals the count taken before the task; any other count
						// changes nothing.
						if (mCount == fileTotal) {
							GlobalURL.SPATH = path + "/.JalnorioCommon";
							PreferenceUtils.putPreference(
									PreferenceUtils.settings,
									PreferenceUtils.cache, path, context);
							NginxUtil nginxUtil = new NginxUtil(context);
							nginxUtil.checkNginx2(true);
							dialog.dismiss();
						}
					}

					@Override
					public void nolFileCallBack() {
						dialog.dismiss();
					}
				});

				// Returned right after delFile is called, so the success toast does not depend on
				// the callback's count check.
				return "SUCCESS";
			}

			@Override
			protected void onPostExecute(String result) {
				if (result.equals("SUCCESS")) {
					WtToast.show(context, "更改成功！");
				}
			}

		}.execute();
	}

}

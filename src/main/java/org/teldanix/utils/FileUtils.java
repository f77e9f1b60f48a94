/*
 * Builds paths under a jalnorio folder on primary external storage, with one subfolder per
 * purpose, and creates the folder as a side effect of each lookup. Photo names come from the
 * current time in milliseconds. saveImage writes a bitmap as JPEG into the photo folder and
 * returns its path. isTwoSDcard counts the app's storage volumes that are currently available.
 */
package org.teldanix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用在外部存储上的文件路径（<sd卡>/jalnorio/）
 */
public class FileUtils {

	private static String getDir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "jalnorio/" + name);
		// The mkdirs result is ignored; the path is returned whether the folder already existed,
		// was created or could not be made.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** 学习记录反馈打包文件 */
	public static String getZipPath() {
		return getDir("feed") + "/stu.zip";
	}

	/** 学习记录上传的 gzip 文件 */
	public static String getGzipPath() {
		return getDir("record") + "/message.gz";
	}

	/** 拍照保存路径 */
	public static String getTakePhotoPath() {
		return getDir("photo") + "/" + System.currentTimeMillis() + ".jpg";
	}

	/** 保存为 JPEG，返回路径 */
	public static String saveImage(Bitmap bitmap) throws IOException {
		String path = getDir("photo") + "/" + System.currentTimeMillis() + "_s.jpg";
		FileOutputStream out = new FileOutputStream(path);
		// JPEG at quality 90 of 100. The _s suffix keeps these files apart from getTakePhotoPath
		// names in the same folder.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return path;
	}

	/** 是否有两个可用的存储卡 */
	public static boolean isTwoSDcard(Context context) {
		int count = 0;
		// getExternalFilesDirs reports unavailable volumes as null entries, so only usable ones
		// are counted.
		for (File f : context.getExternalFilesDirs(null)) {
			if (f != null) {
				count++;
			}
		}
		return count > 1;
	}
}

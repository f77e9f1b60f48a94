/*
 * Picks a storage root path. Below API 19 it returns primary external storage. From API 19 on,
 * when primary storage is not removable, it returns a second location found by test-writing each
 * card root; otherwise it returns null.
 */
package org.teldanix.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedList;

@SuppressLint("NewApi")
@SuppressWarnings("rawtypes")
public class BuildUtils {
	
	public static String getExternalDIR(){
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	
	/**
	 * 获取SD卡路径，4.4以上优先取外置SD卡
	 * @param context 上下文
	 * @return SD卡路径
	 */
	public static String get4_4ExternalDIR(Context context){
		String dir = null;
		if(downSDK4_4()) {
			dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else if(upSDK4_4()) {
			LinkedList<String> list = new LinkedList<String>();
			for(File f : context.getExternalFilesDirs(null)) {
				/*
				 * 检查SD卡根目录是否可写，可写则将根目录放到链表头部，否则将应用目录放到索引1。
				 * 取链表索引1作为外置SD卡路径。
				 */
				if(f!=null && !"".equals(f)){
					String path = f.getAbsolutePath();
					// Cuts the path at "/Android"; for example,
					// "/storage/card/Android/data/pkg/files" gives "/storage/card".
					String rootPath = path.substring(0, path.lastIndexOf("/Android"));
					if(testAPI(rootPath)) {
						// A writable card root is put at the front; an unwritable one's app
						// directory goes at index 1, or at the end if the list is still empty.
						list.add(0,rootPath);
					} else {
						list.add(Math.min(1, list.size()),path);
					}
				}
			}
			// Index 1 is taken as the secondary card. For example, a writable primary root and an
			// unwritable second card give [primaryRoot, secondAppDir], and the app directory is
			// returned. With fewer than two entries, primary storage is used instead.
			if(list != null && list.size() > 1) {
				dir = list.get(1);
				if(dir == null || "".equals(dir)) 
					dir = null;
			} else 
				dir = Environment.getExternalStorageDirectory().getAbsolutePath();//没有外置SD卡时使用内置SD卡
		}
		return dir;
	}
	
	private static boolean testAPI(String path) {
		// Writability is tested by creating, writing and deleting test.a at the root; any
		// exception counts as not writable.
		File f = new File(path + "/test.a");
		try {
			FileOutputStream out = new FileOutputStream(f);
			out.write("test".getBytes());
			out.close();
			f.delete();
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public static boolean upSDK4_4() {
		return android.os.Build.VERSION.SDK_INT >= 19 && !Environment.isExternalStorageRemovable();
	}
	
	public static boolean downSDK4_4() {
		return android.os.Build.VERSION.SDK_INT < 19;
	}
}

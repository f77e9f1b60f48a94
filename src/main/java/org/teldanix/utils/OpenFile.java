/*
 * Hands a file to another app by looking up a MIME type from the file's extension and firing
 * ACTION_VIEW with a file URI.
 */
package org.teldanix.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

public class OpenFile {

	/** 按扩展名的 MIME 类型用其他应用打开文件 */
	public static void openFile(File file, Context context) {
		String name = file.getName();
		// With no dot, lastIndexOf gives -1 and the whole name is used as the extension; e.g.
		// report.PDF gives pdf.
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		context.startActivity(intent);
	}
}

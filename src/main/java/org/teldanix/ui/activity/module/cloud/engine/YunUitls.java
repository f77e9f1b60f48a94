/*
 * Static helpers turn a cloud file's path, byte size and modification time in seconds into an
 * icon, a readable size and a formatted date. getInfo joins size and date into two lines, and MD5
 * delegates to the utils MD5 class.
 */
package org.teldanix.ui.activity.module.cloud.engine;

import android.os.Handler;
import android.widget.ImageView;

import com.jalnorio.drawable.DrawableIds;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.teldanix.utils.TextUtil;

/**
 * 云盘文件的图标、大小、时间显示
 */
public class YunUitls {

	private Handler handler;

	public YunUitls(Handler handler) {
		this.handler = handler;
	}

	/** 按扩展名取 ft_ 图标，没有对应图标时用 ft_know */
	public static void setImageBackground(ImageView view, String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		// With no dot, lastIndexOf returns -1 and ext becomes the whole path, but the contains
		// check forces id 0 and so ft_know; "a.PDF" looks up ft_pdf.
		int id = path.contains(".") ? TextUtil.getResourceId("ft_" + ext) : 0;
		view.setImageResource(id != 0 ? id : DrawableIds.ft_know);
	}

	public static String getSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Thresholds are binary: 1023 gives "1023B" and 1536 gives "1.50KB".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024) + "MB";
		}
		return df.format(size / 1024.0 / 1024 / 1024) + "GB";
	}

	/** modify 为秒 */
	public static String getDate(long modify) {
		// Seconds are multiplied into the milliseconds Date expects, and the format uses the
		// device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(modify * 1000));
	}

	public String getInfo(long size, long modify) {
		return "大小：" + getSize(size) + "\n修改时间：" + getDate(modify);
	}

	public String MD5(String s) {
		return org.teldanix.utils.MD5.getMd5String(s);
	}
}

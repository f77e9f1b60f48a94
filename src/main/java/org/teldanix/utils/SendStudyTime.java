/*
 * Queues study durations on disk and uploads them later. recordFile writes each duration to its
 * own file, named by the current millisecond time with an .st suffix. sendFiles walks the folder
 * and posts each file's number with the fixed terminal fields, the current usr and site, and a
 * record time taken from the file name. A file is deleted only after its post returns, so failed
 * files remain for the next sendFiles call.
 */
package org.teldanix.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 学习时长统计：每次播放的停留秒数先记成 dir 下的一个文件，
 * sendFiles 把每个文件连同终端信息发到 url，发送成功后删除该文件。
 */
public class SendStudyTime {

	private static final String TAG = "SendStudyTime";
	private final String dir;
	private final String url;
	private final Context context;
	/**
	 * Fixed at construction and copied into every request.
	 */
	private final List<NameValuePair> terminal = new ArrayList<NameValuePair>();
	/**
	 * Empty by default, so requests sent before setUsr or setSite carry empty values.
	 */
	private String usr = "";
	private String site = "";

	public SendStudyTime(String dir, String model, String mac, String uuid, String os,
			String version, String app, String terminalType, int type, String url, Context context) {
		this.dir = dir;
		this.url = url;
		this.context = context;
		terminal.add(new BasicNameValuePair("model", model));
		terminal.add(new BasicNameValuePair("mac", mac));
		terminal.add(new BasicNameValuePair("uuid", uuid));
		terminal.add(new BasicNameValuePair("os", os));
		terminal.add(new BasicNameValuePair("version", version));
		terminal.add(new BasicNameValuePair("app", app));
		terminal.add(new BasicNameValuePair("terminal", terminalType));
		terminal.add(new BasicNameValuePair("type", String.valueOf(type)));
	}

	public void setUsr(String usr) {
		this.usr = usr;
	}

	public void setSite(String site) {
		this.site = site;
	}

	/** 记录一次学习时长（秒），文件名为记录时间 */
	public void recordFile(int seconds) {
		try {
			File folder = new File(dir);
			folder.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(folder,
					System.currentTimeMillis() + ".st"));
			// Stored as plain decimal text in the platform charset.
			out.write(String.valueOf(seconds).getBytes());
			out.close();
		} catch (Exception e) {
			// Write failures are only logged, so that duration is not queued.
			WtLog.e(TAG, e.toString());
		}
	}

	public void sendFiles() {
		// A missing folder gives null and nothing is sent.
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Other files in the folder are ignored.
			if (!f.getName().endsWith(".st")) {
				continue;
			}
			try {
				byte[] buf = new byte[(int) f.length()];
				FileInputStream in = new FileInputStream(f);
				in.read(buf);
				in.close();
				// Strips the three-character .st suffix to recover the millisecond timestamp; e.g.
				// 12345.st gives 12345. A non-numeric name throws, and that file is kept.
				long time = Long.parseLong(f.getName().substring(0, f.getName().length() - 3));
				// A fresh copy for each file, so per-file fields do not pile up in terminal.
				List<NameValuePair> params = new ArrayList<NameValuePair>(terminal);
				params.add(new BasicNameValuePair("usr", usr));
				params.add(new BasicNameValuePair("site", site));
				// trim removes whitespace around the stored number.
				params.add(new BasicNameValuePair("studyTime", new String(buf).trim()));
				params.add(new BasicNameValuePair("recordTime",
						DateUtil.format(new Date(time), DateUtil.FORMAT_LONG)));
				// A synchronous network call, so sendFiles has to run off the main thread.
				SendData.sendData(url, params, context, true);
				// Reached only when the post returned without throwing; a failed file stays for
				// the next run.
				f.delete();
			} catch (Exception e) {
				// Errors are logged per file, and the loop moves on to the next file.
				WtLog.e(TAG, e.toString());
			}
		}
	}
}

/*
 * Two helpers stream an HTTP response body to a file in 1024-byte chunks while moving a progress
 * dialog, then dismiss it and return the File. myDown writes under the external storage root and
 * counts progress in kilobytes. myDown2 writes to a given path with any "?valid" suffix removed,
 * sends the current user's stored cookies, and counts progress in bytes or shows an indeterminate
 * dialog when the length is unknown.
 */
package org.teldanix.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.MyCookie;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.CookieDao;
import org.teldanix.ui.view.MyProgressDialog;

public class MyDownload {
	private static final String TAG = "MyDownload";
	//下载文件到外部存储目录
	public static File myDown(String url, MyProgressDialog p,String filename)
			throws IOException {
		URL url1 = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
		conn.setConnectTimeout(10000);
		conn.setRequestProperty("Accept-Encoding", "identity");
		conn.connect();
		int lenght = conn.getContentLength();
		// Integer division in kilobytes: a 2,500,000-byte body gives max 2441, and an unknown
		// length (-1) gives 0.
		p.setMax(lenght / 1024);
		p.setCancelable(false);
		System.out.println("长度 :" + lenght);
		InputStream is = conn.getInputStream();
		int size = is.available();
		System.out.println("大小 :" + size);
		// Placed directly in the external storage root under the given name, replacing any
		// existing file.
		File file1 = new File(Environment.getExternalStorageDirectory(), filename);
		byte[] temp = new byte[1024];
		int i = 0;
		OutputStream os = new FileOutputStream(file1.getAbsolutePath());
		int len = 0;
		try {
			while ((i = is.read(temp)) != -1) {
				os.write(temp, 0, i);
				len += i;
				// Progress uses the same kilobyte scale as the max set above.
				p.setProgress(len / 1024);
			}
		} finally {
			// The dialog is dismissed before the streams close, also on an exception.
			p.dismiss();
			try {
				os.close();
			} finally {
				is.close();
				conn.disconnect();
			}
		}
		return file1;
	}
	
	//带用户Cookie下载文件到指定路径
	public static File myDown2(Context context, String url, ProgressDialog p,String path)
			throws IOException {
		String lastPath = "";
		// Everything from the last "?valid" on is dropped, so "dir/a.wat?valid=x" is saved as
		// "dir/a.wat".
		if(path.contains("?valid")){
			lastPath = path.substring(0, path.lastIndexOf("?valid"));
		}else{
			lastPath = path;
		}
 		String cookies = "";
 		if(StringUtils.isNotBlank(GlobalUserInfo.USERID)){
	 		CookieDao cookieDao=new CookieDao(context,GlobalUserInfo.USERID);	
			ArrayList<MyCookie> mCookies = cookieDao.getCookies ();
			// Builds the Cookie header as "name=value;" pairs joined without spaces; with no user
			// id or no stored cookies no header is sent.
			StringBuffer sBuffer = new StringBuffer();
			for (MyCookie cookie:mCookies) {
				sBuffer.append(cookie.getName()+"=");
				sBuffer.append(cookie.getValue()+";");
			}
			cookies = sBuffer.toString();
 		}
		URL url1 = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
		conn.setConnectTimeout(8000);
		conn.setReadTimeout(8000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("Accept-Encoding", "identity");
		if(StringUtils.isNotBlank(cookies)){
			conn.setRequestProperty("Cookie", cookies);
		}
		conn.setRequestProperty("Connection", "close");
		conn.connect();
		//先取响应码，再获取长度
		int responseCode = conn.getResponseCode();
		int lenght = conn.getContentLength();
		if(p !=null){
			// A positive length sets a byte-based max; otherwise the dialog turns indeterminate
			// and the loop below never sets progress.
			if(lenght>0){
				p.setMax(lenght);
			}else{
				p.setIndeterminate(true);
			}
		}
		WtLog.i(TAG, "长度 :" + lenght);
		InputStream is = conn.getInputStream();
		WtLog.i(TAG, "大小="+ is.available());
		File file1 = new File(lastPath);
		byte[] temp = new byte[1024];
		int i = 0;
		OutputStream os = new FileOutputStream(file1.getAbsolutePath());
		int len = 0;
		while ((i = is.read(temp)) != -1) {
			os.write(temp, 0, i);
			len += i;
			if (p != null && lenght > 0) {
				p.setProgress(len);
				WtLog.d(TAG, "--->" + len);
			}
		}
		if (p != null) {
			p.dismiss();
		}
		os.close();
		is.close();
		return file1;
	}
}

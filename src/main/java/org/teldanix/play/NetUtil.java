/*
 * Static helpers that download a URL's body as a string. getData opens a connection with 8-second
 * timeouts and reads line by line in the given charset. getHtmlCode makes a separate request and
 * picks the charset from the first line. getHtml_data logs the URL, swallows any failure and
 * returns an empty string. The getHtml_data_with_error variants let IOException reach the caller.
 */
package org.teldanix.play;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.teldanix.utils.WtLog;

public class NetUtil {

	private static final String TAG = "NetUtil";

	private static String getData(String urlStr, String code)
			throws IOException {
		StringBuffer data = null;
		data = new StringBuffer();
		URL url = new URL(urlStr);
		URLConnection uc = url.openConnection();
		uc.setConnectTimeout(8000);
		uc.setReadTimeout(8000);
		// Lines are appended without their terminators, so the result has no line breaks.
		BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream(), code));
		String tmp = "";
		while ((tmp = in.readLine()) != null) {
			data.append(tmp);
		}
		in.close();
		return data.toString();
	}
	
	/**
	 * 获取返回数据编码
	 * 
	 * @param urlStr
	 * @return
	 * @throws IOException
	 */
	public static String getHtmlCode(String urlStr) throws IOException {
		// Falls back to gb2312 unless the first line mentions "utf".
		String code = "gb2312";

		URL url = new URL(urlStr);
		URLConnection uc = url.openConnection();
		uc.setConnectTimeout(5000);
		uc.setReadTimeout(5000);
		// Reads this first line with the platform default charset, because only a case-insensitive
		// "utf" substring is searched.
		BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));
		String first = in.readLine();
		in.close();
		if (first.toLowerCase(Locale.US).contains("utf")) {
			code = "utf-8";
		}
		return code;
	}


	/**
	 * 获取网络数据
	 * 
	 * @param url
	 * @return
	 */
	public static String getHtml_data(String url) {
		String strHtmlContent = "";
		try {
			WtLog.d(TAG,url);
			strHtmlContent = getData(url,"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strHtmlContent;
	}

	/**
	 * 获取网络数据
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static String getHtml_data_with_error(String url) throws IOException {
		// Makes two requests to the same URL, one to detect the charset and one to read the body.
		String result = getData(url,getHtmlCode(url));
		return result;
	}
	
	public static String getHtml_data_with_error(String url, String strCode) throws IOException {
		String result = getData(url,strCode);
		return result;
	}
}

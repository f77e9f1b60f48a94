/*
 * Fetches app update information over HTTP through SendData, either from a fixed URL with no
 * parameters or from a given URL with app and version fields as form parameters. Both methods
 * return the response text, or an empty string when the request throws, after printing and logging
 * the error.
 */
package org.teldanix.unknow.parser;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;

public class UpdateInfoParser {
	private static final String TAG = "UpdateInfoParser";
	
	private static final String DOWNURL = "http://software.updates.example/cms/phone/index.htm";

	public static String getNewAppVersion(Context context) {

		String result;

		// No parameters are added, so the fixed URL is requested with an empty list.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		try {
			result = SendData.sendData(DOWNURL, nvps, context, true);
		} catch (Exception e) {
			result = "";
			e.printStackTrace();
			WtLog.i(TAG, e.toString());
		}
		return result;
	}
	
	public static String getNewAppVersion(String url, String method,
			String appType, String curAppVersion, String enforeUpdate,
			String desc, String apkUrl, Context context) {

		String result;

		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Each argument is sent under its own key, in this order, to the URL passed in.
		nvps.add(new BasicNameValuePair("method", method));
		nvps.add(new BasicNameValuePair("appType", appType));
		nvps.add(new BasicNameValuePair("curAppVersion", curAppVersion));
		nvps.add(new BasicNameValuePair("enforeUpdate", enforeUpdate));
		nvps.add(new BasicNameValuePair("desc", desc));
		nvps.add(new BasicNameValuePair("apkUrl", apkUrl));

		try {
			result = SendData.sendData(url, nvps, context, true);
		} catch (Exception e) {
			result = "";
			e.printStackTrace();
			WtLog.i(TAG, e.toString());
		}
		return result;
	}

}

/*
 * Fetches update metadata JSON through SendData and parses it into a SoftWareInfo. It then
 * compares the parsed curAppVersion with the installed versionName and reports the outcome to the
 * activity Handler by message code. An empty response or a JSON error sends 1105. A version
 * mismatch sends 1100 on network type 1, or 1101 or 1111 on type 2 depending on handleTag. A match
 * sends 1102 or 1103, again depending on handleTag.
 */
package org.teldanix.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.SoftWareInfo;

public class CheckVersion {

	private Handler handler;
	private Context context;
	public CheckVersion(Context context, Handler activityHandler) {
		this.context = context;
		this.handler = activityHandler;
	}
	public void checkUpdate(String url, Boolean handleTag){
		try {
			String json = getJson(url);
			// A failed request has already sent 1105 inside getJson and returns an empty string,
			// so this branch sends 1105 again.
			if(StringUtils.isBlank(json)){
				handler.sendEmptyMessage(1105);
			}
			else{
				SoftWareInfo info = parserJson(json);
				// parserJson has already sent 1105 before it returns null.
				if (info == null) {
					return;
				}
				Message msg = new Message();
				
				// 比较版本号
				Boolean doThing = getVersionName().equals(info.curAppVersion);
				msg.obj = info;
				if (!doThing) {
					int nNetType = SendData.getNNetType(context);
					info.setNetType(nNetType);
					// Any other network type leaves msg.what at 0, and that message is still sent.
					if (nNetType == 1) {
						msg.what = 1100;
					} else if (nNetType == 2 && handleTag) {
						msg.what = 1101;
					} else if (nNetType == 2 && !handleTag) {
						msg.what = 1111;
					}
				} else {
					if (handleTag)
						msg.what = 1102;
					else
						msg.what = 1103;
				}
				handler.sendMessage(msg);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getJson(String url){
		String json = "";
		try {
			json = SendData.sendData(url, new ArrayList<>(), context, true);
		} catch (Exception e1) {
			e1.printStackTrace();
			handler.sendEmptyMessage(1105);
		}
		return json;
	}
	/**
	 * 获取应用程序的版本名
	 * @return 版本名
	 * @throws android.content.pm.PackageManager.NameNotFoundException
	 */
	public String getVersionName() throws android.content.pm.PackageManager.NameNotFoundException {
		PackageManager packageManager = context.getPackageManager();
		// 获取当前应用的包信息
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		return packInfo.versionName;
	}
	/**
	 * 解析json字符串
	 */
	public SoftWareInfo parserJson(String json) {
		SoftWareInfo info = new SoftWareInfo();
		try {
			JSONObject jr = new JSONObject(json);
			info.setAppType(jr.getString("appType"));
			info.setCurAppVersion(jr.getString("curAppVersion"));
			// enforeUpdate and isImportant are true only when the value is 1. Any missing key
			// throws JSONException.
			info.setEnforeUpdate(jr.getInt("enforeUpdate") == 1 ? true : false);
			info.setAppSize(jr.getString("appSize"));
			info.setIsImportant(jr.getInt("isImportant") == 1 ? true : false);
			info.setDesc(jr.getString("desc"));
			info.setApkUrl(jr.getString("apkUrl"));
		} catch (JSONException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(1105);
			return null;
		}
		return info;
	}
}

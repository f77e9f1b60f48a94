/*
 * Fetches the current user's sign-in record over HTTP, passes the raw reply to a Handler, and
 * parses that reply into a score and a list of dates. The constructor makes sure the shared login
 * state exists first. getSign reads the user fields from GlobalUserInfo, and parseSign writes the
 * score back there.
 */
package org.teldanix.utils;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.ui.activity.GloableParameters;

@Deprecated
public class SignUtil {
	
	private static final String TAG = "SignUtil";
	private Handler handler;
	private Context context;
	
	public SignUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		if(GloableParameters.login == null){
			GloableParameters.initLogin(context);
		}
		
	}
	
	public void getSign(){
		StringBuilder url = new StringBuilder();
		url.append(GlobalURL.GET_SIGN_URL)
				.append("loginID=").append(GlobalUserInfo.USERID)
				.append("&siteCode=").append(GlobalUserInfo.USERSITECODE)
				.append("&loginToken=").append(GlobalUserInfo.USERTOKEN)
				.append("&beginDate=").append("&endDate=");
		
		try {
			String result = SendData.get(url.toString());
			// Message what 20 carries the reply text; any failure sends an empty what 4 instead.
			handler.obtainMessage(20, result).sendToTarget();
		} catch (Exception e) {
			handler.sendEmptyMessage(4);
			e.printStackTrace();
		}
	}
	
	public void parseSign(String str, List signDateList) throws JSONException{
		JSONObject jsonObject = new JSONObject(str);
		if(jsonObject.optBoolean("success", false)){
			GlobalUserInfo.USERINTEGRAL = jsonObject.optInt("signScore", -1);
			JSONArray jsonArray = jsonObject.getJSONArray("signDateList");
			for(int i = 0; i<jsonArray.length(); i++){
				signDateList.add(jsonArray.getString(i));
			}
		}
	}
}

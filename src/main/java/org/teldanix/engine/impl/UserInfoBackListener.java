/*
 * Parses the user-profile reply into a User and delivers it through the callback with the
 * transport's status. An unsuccessful reply is thrown into the JSONException handler, so it ends
 * in the same failure report with a null payload as malformed JSON does.
 */
package org.teldanix.engine.impl;

import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.User;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.core.NetworkBackListener;
import org.teldanix.framwork.net.engine.AnalyzeBackBlock;
import org.teldanix.utils.WtLog;

final class UserInfoBackListener implements NetworkBackListener {
		
	final UserEngineImpl engine;
	final AnalyzeBackBlock resultBack;
	
	UserInfoBackListener(UserEngineImpl engine, AnalyzeBackBlock result) {
		this.engine = engine;
		this.resultBack = result;
	}
	
	@Override
	public void onNetworkBackListener(CommonResult commonResult, String serverString) {
		try {
			JSONObject jobj = new JSONObject(serverString);
			boolean isOK = jobj.optBoolean("success");
			if (isOK) {
				JSONObject object = jobj.optJSONObject("info");
				User user = new User();
				// getString throws JSONException when a field is missing, so all ten fields are
				// required for success.
				user.edu = object.getString("education");
				user.email = object.getString("email");
				user.grade = object.getString("grade");
				user.userId = object.getString("loginID");
				user.major = object.getString("major");
				// Phone and photo are trimmed of surrounding whitespace, and the other fields are
				// kept as sent.
				user.mobilePhone = object.getString("mobilePhone").trim();
				user.userName = object.getString("name");
				user.photo = object.getString("photo").trim();
				user.QQ = object.getString("QQ");
				user.site = object.getString("site");
				
				StateResult state = StateResult.resultWithData(
						commonResult.getResultCode(), commonResult.getResultDesc());
				/* 成功取到用户的信息后，传到观察者对象的方法 */
				resultBack.OnAnalyzeBackBlockSingle(state, user);
			} else {
				throw new JSONException("获取用户信息失败了");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// The log tag is the engine's class name, not this listener's.
			WtLog.d("UserEngineImpl", "makeMessageState FAIL!");
			resultBack.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"), null);
		}
	}
}

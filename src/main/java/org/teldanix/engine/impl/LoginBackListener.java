/*
 * Handles the login reply. On success it builds a LoginInfo, marks the user logged in, copies the
 * HTTP client's cookies into a per-user cookie table, registers a push alias, and then hands the
 * info to the callback. The engine passed in is used only to form that alias through getAlias. Any
 * other outcome reports a null payload with either an empty or a failure code.
 */
package org.teldanix.engine.impl;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.LoginInfo;
import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.CookieDao;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.core.NetworkBackListener;
import org.teldanix.framwork.net.engine.AnalyzeBackBlock;
import org.teldanix.framwork.net.http.HttpUtils;
import org.teldanix.utils.WtLog;

final class LoginBackListener implements NetworkBackListener {
		
	final UserEngineImpl engine;
	final AnalyzeBackBlock resultBack;
	
	LoginBackListener(UserEngineImpl engine, AnalyzeBackBlock result) {
		this.engine = engine;
		this.resultBack = result;
	}
	
	/* 登陆地址解析 */
	@Override
	public void onNetworkBackListener(CommonResult commonResult, String serverString) {
		
		try {
			JSONObject jobj = new JSONObject(serverString);
			boolean isOK = jobj.optBoolean("success");
			if (isOK) {
				LoginInfo info = new LoginInfo();
				info.id = jobj.optString("loginID");
				info.token = jobj.optString("loginToken");
				info.nick = jobj.optString("name");
				info.type = jobj.optString("loginType");
				// 站点信息(JGInfo)同旧登录接口, enterMainActivity 存入 account 表
				if (jobj.optJSONArray("JGInfo") != null) {
					info.jginfo = jobj.optJSONArray("JGInfo").toString();
					info.initSite(jobj.optJSONArray("JGInfo"));
				}
				
				GlobalUserInfo.ISLOGIN = true;             //登录成功，将其值变为true
				// 登录的cookie存入该用户的cookie表，SendData等按用户读取
				CookieDao cookieDao = new CookieDao(GlobalParams.application, info.id);
				// Each cookie first deletes any matching stored cookie, so repeated logins replace
				// entries rather than duplicate them.
				for (Cookie cookie : HttpUtils.getCookies()) {
					cookieDao.delSameCookie(cookie);
					cookieDao.insertCookie(cookie);
				}
				
				// Example: a global site code of "a.b-c" and an id of "42" give the alias
				// "a_b_c_42"; the site code comes from global state, not from this reply.
				String algin = engine.getAlias(GlobalUserInfo.USERSITECODE) + "_" + info.id;
				JPushInterface.setAlias(GlobalParams.application, algin, new TagAliasCallback() {
					@Override
					public void gotResult(int code, String alias, Set tags) {
						// The push registration result is only logged, and its code does not
						// change the login outcome.
						WtLog.d("JPush", "jpush:" + code + " , " + alias);
					}
				});
				
				StateResult state = StateResult.resultWithData(
						commonResult.getResultCode(), commonResult.getResultDesc());
				resultBack.OnAnalyzeBackBlockSingle(state, info);
				
			} else {
				final String query = "查询异常";
				String error = jobj.optString("info");
				// An empty info message ends as a failure report, while any non-empty message,
				// including the query error text, is reported as an empty result.
				if (!error.equals(query) && error.isEmpty()) {
					throw new JSONException("isSuccess = FAIL!");
				}
				resultBack.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_EMPTY, "RESULT_CODE_EMPTY"), null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			resultBack.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"), null);
		}
	}
}

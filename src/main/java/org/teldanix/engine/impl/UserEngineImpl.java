/*
 * Builds the user-related HTTP requests and pairs each one with the listener that parses its
 * reply. Login posts form fields, while the user-info and token-check calls send GET query
 * strings. Each request passes the caller's callback both to its listener and to MyHttpClient, and
 * results arrive later through that callback. getAlias is shared with the login listener, which
 * uses it to form the push alias.
 */
package org.teldanix.engine.impl;

import org.teldanix.constant.GlobalURL;
import org.teldanix.engine.UserEngine;
import org.teldanix.framwork.net.core.MyHttpClient;
import org.teldanix.framwork.net.engine.AnalyzeBackBlock;
import org.teldanix.framwork.net.engine.BaseRequest;
import org.teldanix.framwork.net.engine.BaseService;
import org.teldanix.framwork.net.http.RequestParams;

public class UserEngineImpl extends BaseService implements UserEngine{
	public static final String TAG = "UserEngineImpl";
	
	/* 登陆地址 */
	@Override
	public void login(String userName, String password, final String siteCode,
			final AnalyzeBackBlock resultBack) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.LOGIN_URL;
		
		/* 加入请求参数 */
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginID", userName);
		params.addBodyParameter("password", password);
		params.addBodyParameter("siteCode", siteCode);
		params.addBodyParameter("appType", "1"); //appType: 1代表Android
		
		request.requestParams = params;
		request.listener = new LoginBackListener(this, resultBack);
		MyHttpClient.post(request, resultBack);
	}

	/* 获取用户信息地址 */
	@Override
	public void getUserInfo(String identify, boolean isSelf, final AnalyzeBackBlock resultBack) {
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.GET_USERINFO_URL;
		
		RequestParams params = new RequestParams();
		// For the caller's own profile the request goes out with no parameters at all.
		if (!isSelf) {
			params.addQueryStringParameter("friendLoginID", identify);
		}
		request.requestParams = params;
		request.listener = new UserInfoBackListener(this, resultBack);
		MyHttpClient.get(request, resultBack);
	}

	final String getAlias(String siteCode) {
		siteCode = siteCode.replace("@", "_");
		siteCode = siteCode.replace(".", "_");
		siteCode = siteCode.replace("-", "_");
		return siteCode;
	}

	/* 验证登录是否有效 */
	@Override
	public boolean checkToken(String userID, String password, String token, 
			final AnalyzeBackBlock resultBack) {
		
		BaseRequest request = new BaseRequest();
		request.requestUrl = GlobalURL.CHECK_TOKEN_URL;
		request.requestParams = new RequestParams();
		request.requestParams.addQueryStringParameter("loginID", userID);
		request.requestParams.addQueryStringParameter("loginToken", token);
		request.listener = new CheckTokenBackListener(this, resultBack);
		MyHttpClient.get(request, resultBack);
		// Returns true as soon as the request is issued; the token's validity is known only when
		// the listener fires.
		return true;
	}
}

/*
 * Fetches and updates the logged-in user's profile over HTTP and reports results only through the
 * Handler given to the constructor. getUserInfo parses the JSON reply into a User and posts it as
 * what 0, or posts what 7 on any failure. setUserInfo uploads contact fields and an optional
 * photo. On success it updates GlobalUserInfo and shared preferences and posts what 1; failures
 * post what 4.
 */
package org.teldanix.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.User;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.AccountDao;
import org.teldanix.db.FriendDao;
import org.teldanix.ui.activity.GloableParameters;

/**
 * 获取用户信息
 * 
 * @Package org.teldanix.utils
 * 
 */
public class UserInfoUtil {

	private static final String TAG = "UserInfoUtil";

	private Context context;
	private Handler handler;
	private FriendDao dao;

	public UserInfoUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		

		if (GloableParameters.login == null) { // 初始化 GlobalParemeters 里面的login
			GloableParameters.initLogin(context);
		}
	}

	/**
	 * 解析返回来的用户信息
	 * 
	 * @param string
	 *            服务器返回的JSON，含success和info
	 * @return
	 * @throws JSONException
	 */
	private User parseUserInfo(String string) throws JSONException {

		JSONObject object = new JSONObject(string);
		JSONObject userObject;

		User user = new User();
		// optBoolean gives false when "success" is missing or not a boolean, so such replies reach
		// the throwing branch.
		boolean isSuccess = object.optBoolean("success");
		if (isSuccess) {
			// Each getString throws JSONException when its key is absent, so "info" must carry all
			// ten keys for a User to be returned.
			userObject = object.optJSONObject("info");
			user.QQ = userObject.getString("QQ");
			user.userId = userObject.getString("loginID");
			user.userName = userObject.getString("name");
			user.photo = userObject.getString("photo").trim();
			user.mobilePhone = userObject.getString("mobilePhone").trim();
			user.email = userObject.getString("email");
			user.major = userObject.getString("major");
			user.edu = userObject.getString("education");
			user.grade = userObject.getString("grade");
			user.site = userObject.getString("site");

		} else {
			throw new JSONException("解析个人资料出问题了");
		}

		return user;
	}


	/**
	 * 获得用户个人信息
	 * @param loginId 登录Id
	 * @param dynamicId 动态Id
	 */
	public void getUserInfo(final String loginId,final String dynamicId,boolean isMyInfo) {

		// loginID always comes from GlobalUserInfo.USERID; the loginId argument is sent only as
		// friendLoginID when isMyInfo is false, e.g. "&friendLoginID=u2".
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(GlobalURL.GET_USERINFO_URL).append("loginID=")
				.append(GlobalUserInfo.USERID).append("&siteCode=")
				.append(GlobalUserInfo.USERSITECODE).append("&loginToken=")
				.append(GlobalUserInfo.USERTOKEN);
		if(!isMyInfo){
			stringBuilder.append("&friendLoginID=").append(loginId);
		}
		String rString = "";
		try {
			rString = SendData.get(stringBuilder.toString());
			// A null, empty or whitespace-only reply posts an empty what 7 with no text in obj.
			if (StringUtils.isNotBlank(rString)) {

				User user = parseUserInfo(rString);
				// dynamicId never goes to the server; it is copied onto the parsed User before
				// that User is posted as obj.
				user.dynamicId = dynamicId;
				handler.obtainMessage(0, user).sendToTarget();
			} else {
				handler.sendEmptyMessage(7);
			}

		} catch (ConnectTimeoutException e) {
			// Both timeout kinds post the same retry text; any other exception, parse errors
			// included, posts a general failure text.
			handler.obtainMessage(7, "请求超时,请稍后重试").sendToTarget();
		} catch (SocketTimeoutException e) {
			handler.obtainMessage(7, "请求超时,请稍后重试").sendToTarget();
		} catch (Exception e) {
			handler.obtainMessage(7, "获取用户信息失败，请稍后重试").sendToTarget();
			e.printStackTrace();
		}
	}

	/**
	 * @param loginID
	 *            登录id
	 * @param photo
	 *            存入number,phone，email，qq的时候为null,否则就是地址
	 * @param number
	 * @param email
	 * @param qq
	 */
	public void setUserInfo(final String loginID,final String photo,String number,String email,String qq) {

		// 具体接口使用在修改用户信息时

		StringBuilder stringBuilder = new StringBuilder();
		// Here loginID is the argument as given, while site code and token still come from
		// GlobalUserInfo.
		stringBuilder.append(GlobalURL.SET_USERINFO_URL).append("loginID=")
				.append(loginID).append("&siteCode=")
				.append(GlobalUserInfo.USERSITECODE).append("&loginToken=")
				.append(GlobalUserInfo.USERTOKEN);
		// Each value equal to "暂无" is sent and stored as an empty string; other values, null
		// included, pass through unchanged.
		if("暂无".equals(number)){
			number = "";
		}
		if("暂无".equals(email)){
			email = "";
		}
		if("暂无".equals(qq)){
			qq = "";
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("phone",number));
		params.add(new BasicNameValuePair("email",email));
		params.add(new BasicNameValuePair("qq",qq));
		
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The photo part is added only when StringUtils.isNotBlank accepts the path, so a null photo sends text
		// fields alone.
		if (StringUtils.isNotBlank(photo)) {
			list.add(new BasicNameValuePair("photo", photo));
		}
		String rsString = "";
		try {
			rsString = SendData.upload(stringBuilder.toString(), params,list,context);
			WtLog.i(TAG, "用户信息:" + rsString);
			if(!StringUtils.isNotBlank(rsString)){
				handler.sendEmptyMessage(4);
				return;
			}
			// A reply without a boolean "success" throws here and ends in the generic catch as
			// what 4.
			JSONObject s = new JSONObject(rsString);
			boolean isSuccess = s.getBoolean("success");
			// A non-null "info" is saved as the new photo URL in GlobalUserInfo and AccountDao
			// before success is read, so it is kept even when success is false.
			if(!s.isNull("info")){
				GlobalUserInfo.USERPHOTO = s.getString("info");
				AccountDao dao = new AccountDao(context);
				dao.updateHeadpic(GlobalUserInfo.USERID,GlobalUserInfo.USERPHOTO);
			}
			if(isSuccess){
				GlobalUserInfo.USERQQ = qq;
				GlobalUserInfo.USERPHONE = number;
				GlobalUserInfo.USEREMAIL = email;
		        SharePreferenceUtils.setUserPhoneNumber(context, number);
				SharePreferenceUtils.setUserQQ(context, qq);
				SharePreferenceUtils.setUserEmail(context, email);
				Message message = Message.obtain();
				if (StringUtils.isNotBlank(photo)) {
					message.arg1 = 1; // 表明是头像更新
					GlobalUserInfo.USERPHOTO = "file://"+photo;
					SharePreferenceUtils.setUserPhoto(context, "file://"+photo);
				}
				message.what = 1;
				handler.sendMessage(message);
			}else{
				handler.sendEmptyMessage(4);
			}

		} catch (ConnectTimeoutException e) {
			// Failures here mirror getUserInfo but use what 4.
			handler.obtainMessage(4, "请求超时,请稍后重试").sendToTarget();
		} catch (SocketTimeoutException e) {
			handler.obtainMessage(4, "请求超时,请稍后重试").sendToTarget();
		} catch (Exception e) {
			handler.obtainMessage(4, "获取用户信息失败,请稍后重试").sendToTarget();
			e.printStackTrace();
		}
		
	}
}

/*
 * Signs a user in over HTTP on a background thread and reports the outcome to the caller's Handler
 * as a Message. The login call starts a worker that posts form fields to the login URL and parses
 * the JSON reply. A result of what=0 carries a filled LoginInfo. A result of what=4 carries a
 * message string for a rejection, timeout or unparsable reply. A result of what=2 carries a
 * message string for any other failure. On success it also registers a JPush alias built from the
 * first site's proxy URL and the user name, with this object receiving the callback.
 */
package org.teldanix.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.LoginInfo;
import org.teldanix.constant.GlobalURL;

public class Login implements TagAliasCallback {

	private static final String TAG = "Login";
	private String url;
	private Context context;
	private Handler handler;
	Thread thread;

	public Login(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		url = GlobalURL.LOGIN_URL;
	}

	/**
	 * 登录时所对应的别名
	 * 
	 * @param name
	 * @return
	 */
	private String getAlias(String name) {
		// Turns '@', '.' and '-' into '_', so "a.b@c-d.com" becomes "a_b_c_d_com".
		return name.replace("@", "_").replace(".", "_").replace("-", "_");
	}

	/**
	 * 登录
	 * 
	 * @param name
	 * @param pwd
	 */
	final void logIn(String name, String pwd) {
		try {
			List<NameValuePair> nps = new ArrayList<NameValuePair>();
			NameValuePair nP1 = new BasicNameValuePair("username", name);
			NameValuePair nP2 = new BasicNameValuePair("passwd", pwd);
			nps.add(nP1);
			nps.add(nP2);
			String alias = getAlias(name);
			NameValuePair nP3 = new BasicNameValuePair("alias", alias);
			nps.add(nP3);
			NameValuePair nP4 = new BasicNameValuePair("appType", "1");
			nps.add(nP4);
			String string = SendData.login(url, nps, context, name, true);
			WtLog.i(TAG, "login:" + string);
			JSONObject jo = new JSONObject(string);
			// A loginStatus of "0" means the server refused the login; its loginTip text is passed
			// on for display.
			if (jo.getString("loginStatus").equals("0")) {
				Message msg = new Message();
				msg.what = 4;
				msg.obj = jo.getString("loginTip");
				handler.sendMessage(msg);
			} else {
				LoginInfo lf = new LoginInfo();

				lf.id = jo.getString("userID");
				lf.studentId = jo.getString("studentID");
				lf.trueName = jo.getString("nickName");
				lf.nick = jo.getString("trueName");
				lf.tip = jo.getString("loginTip");
				lf.token = jo.getString("loginToken");
				lf.type = jo.getString("loginType");
				lf.headphotoURL = jo.getString("headphotoURL");
				lf.siteName = jo.getString("siteName");
				// 年级，专业，学历，性别
				lf.gName = jo.getString("gName");
				lf.mName = jo.getString("mName");
				lf.eduName = jo.getString("eduName");
				lf.sexName = jo.getString("sexName");

				// An empty JGInfo array counts as a failed login even though the status was not
				// "0".
				JSONArray jsa = jo.getJSONArray("JGInfo");
				lf.jginfo = jsa.toString();
				if (jsa.length() == 0) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = "无效的用户名和密码";
					handler.sendMessage(msg);
				} else {
					// initSite must run before lf.site[0] is read just below.
					lf.initSite(jsa);

					Message msg = new Message();
					msg.what = 0;
					msg.obj = lf;
					// 调用JPush API设置Alias
					String JGAlias = getAlias(lf.site[0].JGProxyURL) + "_"
							+ alias;
					WtLog.d("Alias", JGAlias);
					// The alias result arrives later through gotResult, and it does not hold back
					// the success message.
					JPushInterface.setAlias(context, JGAlias, this);
					handler.sendMessage(msg);
				}
			}
		} catch (ConnectTimeoutException e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "登录超时，请稍后重试";
			handler.sendMessage(msg);
		} catch (SocketTimeoutException e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "登录超时，请稍后重试";
			handler.sendMessage(msg);
		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "您访问的网站正在维护中,请稍候再试...";
			handler.sendMessage(msg);

		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 2;
			msg.obj = "登录失败，请稍候重试...";
			WtLog.e(TAG, e.toString());
			handler.sendMessage(msg);
		}
	}

	@Override
	public void gotResult(int arg0, String arg1, Set<String> arg2) {
		WtLog.i("Alias", "arg0=" + arg0 + " arg1=" + arg1 + " arg2=" + arg2);

	}

	public void login(final String name, final String pwd) {
		// Only one login runs at a time, and calls made while the worker is busy are dropped.
		if (thread == null) {
			thread = new Thread() {
				@Override
				public void run() {
					logIn(name, pwd);
					// Clearing the field lets the next login call start a new worker.
					thread = null;
				}
			};
			thread.start();
		}
	}
}

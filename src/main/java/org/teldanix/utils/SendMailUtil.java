/*
 * Posts a text report and the current user id to the feedback endpoint through SendData.sendData,
 * as form data with the user's cookie. Errors reach the caller as exceptions.
 */
package org.teldanix.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;

/**
 * 崩溃报告不经邮件客户端，直接以意见反馈的方式发到服务器
 */
public class SendMailUtil {

	public static void sendEmailInner(String content) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null user id is sent as an empty value.
		params.add(new BasicNameValuePair("userID", GlobalUserInfo.USERID));
		params.add(new BasicNameValuePair("note", content));
		SendData.sendData(GlobalURL.IDEA_FEED_URL, params, GlobalParams.application, true);
	}
}

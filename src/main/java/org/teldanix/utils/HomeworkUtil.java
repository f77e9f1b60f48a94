/*
 * Fetches course homework lists and details, uploads answer images and submits homework through
 * SendData, reporting each outcome to the caller's Handler as a Message instead of a return value.
 * The what code tells the receiver how to read obj: 0 carries raw JSON from the list and detail
 * requests, 2 a successful submission, 8 an upload reply, and 4 or 14 a failure, with obj holding
 * a user-facing text or, for a rejected submission, the server's JSON. Every request reads
 * GloableParameters.login, which the constructor fills when it is still null. The two parse
 * methods turn list and detail JSON into HomeWork beans.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.HomeWork;
import org.teldanix.constant.GlobalURL;
import org.teldanix.ui.activity.GloableParameters;

public class HomeworkUtil{
	private static final String TAG = "HomeworkUtil";
	/** 上下文 */
	private Context context;
	/** handler */
	private Handler handler;

	public HomeworkUtil(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
		// Filling the shared login here lets each request method read login.type directly; it is
		// skipped when login was already set elsewhere.
		if (GloableParameters.login == null) {
			GloableParameters.initLogin(context);
		}
	}

	/**
	 * 获取作业详情
	 * 
	 * @param homeworkId
	 * @param userId
	 */
	public void getHomeworkDetail(String homeworkId, String userId) {
		// sendData returns only after the server answers or throws, and the result goes to the
		// handler, not back to the caller.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("params.itemId", homeworkId));
		params.add(new BasicNameValuePair("params.loginId", userId));
		params.add(new BasicNameValuePair("loginType", GloableParameters.login.type));
		try {
			String homeworkJson=SendData.sendData(GlobalURL.GET_HOMEWORKDETAIL_URL, params, context,true);
			// obtainMessage(what, obj) yields the same kind of Message the other methods build by
			// hand, here what 0 with the raw JSON string.
			handler.obtainMessage(0, homeworkJson).sendToTarget();
			WtLog.i(TAG, "课程作业详情：" + homeworkJson);
		} catch (ConnectTimeoutException e) {
			handler.obtainMessage(4,"连接超时，请您稍候重试").sendToTarget();
		} catch (SocketTimeoutException e) {
			handler.obtainMessage(4,"连接超时，请您稍候重试").sendToTarget();
		} catch (Exception e) {
			// Any other exception, including one raised while building the request, is reported as
			// a connection failure under the same what 4.
			handler.obtainMessage(4,"连接失败，请您稍候重试").sendToTarget();
			e.printStackTrace();
		}
	}
	/**
	 * 根据课程id获取该课程的作业
	 * @param courseId
	 * @param userId
	 */
	public void getHomeworks(String courseId, String userId) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("params.courseId", courseId));
		params.add(new BasicNameValuePair("params.loginId", userId));
		params.add(new BasicNameValuePair("loginType", GloableParameters.login.type));
		try {
			// Same contract as getHomeworkDetail: what 0 with raw JSON on success, what 4 with a
			// text on any exception.
			String messageStr=SendData.sendData(GlobalURL.GET_HOMEWORKLIST_URL, params, context,true);
			handler.obtainMessage(0, messageStr).sendToTarget();
		} catch (ConnectTimeoutException e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "连接超时，请您稍候重试";
			handler.sendMessage(msg);
		} catch (SocketTimeoutException e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "连接超时，请您稍候重试";
			handler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "连接失败，请您稍候重试";
			handler.sendMessage(msg);
			e.printStackTrace();
			WtLog.e(TAG, e.toString());
		}
	}
	/***
	 * 解析课程作业详情信息
	 * @param array
	 * @param homeWork
	 * @throws JSONException
	 */
	public void parseHomeworkDetail(JSONObject array, HomeWork homeWork) throws JSONException {
		// Only homework, id, startDate and title are read unconditionally, so a payload missing
		// any of them throws JSONException; every other field is written only when present and
		// non-null, otherwise the bean keeps whatever value it already held.
		JSONObject homework = array.getJSONObject("homework");
		if(!homework.isNull("allowComment")){
			homeWork.allowComment = homework.getInt("allowComment");
		}
		if(!homework.isNull("commentCount")){
			homeWork.commentCount = homework.getInt("commentCount");
		}
		if(!homework.isNull("commentEndDate")){
			homeWork.commentEndDate = homework.getString("commentEndDate");
		}
		if(!homework.isNull("commentStartDate")){
			homeWork.commentStartDate = homework.getString("commentStartDate");
		}
		if(!homework.isNull("endDate")){
			// The detail payload is read with the key endDate, while parseHomwork reads list items
			// with enddate; both land in the same enddate field.
			homeWork.enddate = homework.getString("endDate");
		}
		if(!homework.isNull("finalScore")){
			homeWork.finalScore = homework.getString("finalScore");
		}
		// 课程作业id
		homeWork.id = homework.getString("id");
		homeWork.startDate = homework.getString("startDate");
		if(!homework.isNull("status")){
			// status arrives as a string here and goes through Integer.parseInt, so a non-blank,
			// non-numeric value throws NumberFormatException rather than JSONException.
			String state = homework.getString("status");
			// The status string is parsed only when StringUtils.isNotBlank accepts it; otherwise the previous value
			// of homeWork.status stays.
			if(StringUtils.isNotBlank(state))
				homeWork.status = Integer.parseInt(state);
		}
		homeWork.title = homework.getString("title");
		if(!homework.isNull("note")){
			homeWork.note = homework.getString("note");
		}
		if(!homework.isNull("referenceAnswer")){
			homeWork.referenceAnswer = homework.getString("referenceAnswer");
		}
		if(!homework.isNull("teaName")){
			homeWork.teaName = homework.getString("teaName");
		}
		if(!homework.isNull("teaPhoto")){
			homeWork.teaPhoto = homework.getString("teaPhoto");
		}
		if(!homework.isNull("stuHwId")){
			homeWork.stuHwId = homework.getString("stuHwId");
		}
		if(!homework.isNull("stuName")){
			homeWork.stuName = homework.getString("stuName");
		}
		if(!homework.isNull("stuPhoto")){
			homeWork.stuPhoto = homework.getString("stuPhoto");
		}
		if(!homework.isNull("stuAnswer")){
			homeWork.stuAnswer = homework.getString("stuAnswer");
		}
		if(!homework.isNull("teaComment")){
			homeWork.teaComment = homework.getString("teaComment");
		}
	}
	/**
	 * Rebuilds allHomeWork from the list payload in array order, one new HomeWork per element;
	 * unlike the detail parser, allowComment, chapter, chapterId, id, itemId, sectionId,
	 * startDate, status and title are all required here.
	 */
	public void parseHomwork(JSONArray array, ArrayList<HomeWork> allHomeWork)
			throws JSONException {
		int length = array.length();
		// length() is never negative, so the list is always emptied, even for an empty array.
		if (length >= 0) // 清空数据源
			allHomeWork.clear();
		// A missing required key throws part way through, leaving only the items parsed before it
		// in the already cleared list.
		for (int i = 0; i < length; i++) {
			HomeWork homeWork = new HomeWork();
			JSONObject homework = array.getJSONObject(i);
			homeWork.allowComment = homework.getInt("allowComment");
			homeWork.chapter = homework.getString("chapter");
			homeWork.chapterId = homework.getString("chapterId");
			if(!homework.isNull("commentCount")){
				homeWork.commentCount = homework.getInt("commentCount");
			}
			if(!homework.isNull("commentEndDate")){
				homeWork.commentEndDate = homework.getString("commentEndDate");
			}
			if(!homework.isNull("commentStartDate")){
				homeWork.commentStartDate = homework.getString("commentStartDate");
			}
			if(!homework.isNull("enddate")){
				homeWork.enddate = homework.getString("enddate");
			}
			if(!homework.isNull("finalScore")){
				homeWork.finalScore = homework.getString("finalScore");
			}
			// 课程作业id
			homeWork.id = homework.getString("id");
			homeWork.itemId = homework.getString("itemId");
			homeWork.sectionId = homework.getString("sectionId");
			homeWork.startDate = homework.getString("startDate");
			homeWork.status = homework.getInt("status");
			homeWork.title = homework.getString("title");
			allHomeWork.add(homeWork);
		}
	}
	
	/**
	 * 上传提交作业图片
	 * 
	 * @param pathList
	 * @param type
	 * @param rules
	 * @param securitys
	 */
	public void saveUploadFile(ArrayList<String> pathList, String type,
			String rules, String securitys) {
		try {
			// Builds one multipart request: each path becomes an entity.file.file part in files,
			// and for each path the fields fileType, rules, filename, security and loginType are
			// appended again to params, so two paths give params 11 entries, opt plus ten.
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("opt", "2"));
			// With a null or empty pathList, files stays null and params holds only opt=2, yet
			// upload is still called.
			List<NameValuePair> files = null;
			if (pathList != null && pathList.size() > 0) {
				files = new ArrayList<NameValuePair>();
				for (int i = 0; i < pathList.size(); i++) {
					String path = pathList.get(i);
					files.add(new BasicNameValuePair("entity.file.file",
							path));
					params.add(new BasicNameValuePair("entity.file.fileType",
							type));
					params.add(new BasicNameValuePair("entity.file.rules", rules));

					// Name from login id, the first site's JGID, current millis and loop index,
					// e.g. id u1, JGID 7, millis 1000, i 1 gives u1_7_1000_img1.jpg; the index
					// keeps names distinct within one millisecond. An empty site array throws here
					// and is reported as what 14.
					String name = GloableParameters.login.id + "_"
							+ GloableParameters.login.site[0].JGID + "_"
							+ System.currentTimeMillis() + "_img" + i + ".jpg";
					params.add(new BasicNameValuePair("entity.file.filename",name));
					params.add(new BasicNameValuePair("entity.file.security",
							securitys));
					params.add(new BasicNameValuePair("loginType",
							GloableParameters.login.type));
				}
			}
			String messageStr=SendData.upload(GlobalURL.SAVE_UOLOADFILE_URL, params, files, context);
			Message msg = new Message();
			// what 8 carries the server reply unparsed; every failure path in this method uses
			// what 14 instead of 4.
			msg.what = 8;
			msg.obj = messageStr;
			handler.sendMessage(msg);
			WtLog.i(TAG, "上传图片: " + messageStr);
		} catch (ConnectTimeoutException e) {
			Message msg = new Message();
			msg.what = 14;
			msg.obj = "连接超时，请您稍候重试";
			handler.sendMessage(msg);
		} catch (SocketTimeoutException e) {
			Message msg = new Message();
			msg.what = 14;
			msg.obj = "连接超时，请您稍候重试";
			handler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 14;
			msg.obj = "连接失败，请您稍候重试";
			handler.sendMessage(msg);
			e.printStackTrace();
			WtLog.e(TAG, e.toString());
		}
	}

	/***
	 * 网络请求发送课程作业
	 * 
	 * @param homeworkInfoId
	 *            课程作业id
	 * @param userID
	 *            用户id
	 * @param ids
	 *            提交作业的id
	 * @param content
	 *            提交说明
	 * @param state
	 *            状态
	 * @param position 回传给 handler 的 arg1
	 */
	public void sendHomework(String homeworkInfoId, String userID, String ids,
			String content, String state, int position) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("params.loginId", userID));
		params.add(new BasicNameValuePair("params.homeworkInfoId",homeworkInfoId));
		params.add(new BasicNameValuePair("params.homeworkHandInId", ids));
		params.add(new BasicNameValuePair("params.handInNote", content));
		params.add(new BasicNameValuePair("params.state", state));
		params.add(new BasicNameValuePair("loginType", GloableParameters.login.type));
		try {
			// A non-blank reply is parsed as JSON: success true is sent as what 2, false as what 4
			// with the reply as obj, and both carry position in arg1.
			String messageStr=SendData.sendData(GlobalURL.SEND_HOMEWORK_URL, params, context,true);
			// When StringUtils.isNotBlank rejects the response, no message is sent at all, so the handler hears
			// nothing for this position.
			if(StringUtils.isNotBlank(messageStr)){
				JSONObject obj=new JSONObject(messageStr);
				// A reply without a boolean success field throws JSONException here, which the
				// last catch reports as a connection failure.
				boolean success= obj.getBoolean("success");
				if(success){
					Message msg = new Message();
					msg.what = 2;
					msg.obj = messageStr;
					msg.arg1=position;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = 4;
					msg.obj = messageStr;
					msg.arg1=position;
					handler.sendMessage(msg);
				}
			}
			// Logged whether or not a message was sent, including for a blank reply.
			WtLog.i(TAG, "提交作业：" + messageStr);
		} catch (ConnectTimeoutException e) {
			Message msg = new Message();
			// Each failure path also sets arg1, so the receiver gets position back with what 4
			// however the call failed.
			msg.what = 4;
			msg.obj = "连接超时，请您稍候重试";
			msg.arg1=position;
			handler.sendMessage(msg);
		} catch (SocketTimeoutException e) {
			Message msg = new Message();
			msg.what = 4;
			msg.arg1=position;
			msg.obj = "连接超时，请您稍候重试";
			handler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 4;
			msg.arg1=position;
			msg.obj = "连接失败，请您稍候重试";
			handler.sendMessage(msg);
			e.printStackTrace();
			WtLog.e(TAG, e.toString());
		}
	}
	
}

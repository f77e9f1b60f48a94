/*
 * Fetches one page of the student's selected courses from the server and turns each JSON entry of
 * type 0 (course types 1, 2) or type 1 (types 3, 4) into a row map holding a Course. New courses
 * go into the local CourseDao, and courses already cached by the controller get their end date
 * refreshed. Results go back through the Handler: 0 for a blank body, an unsuccessful reply or a
 * failed request, 4 for "{}", and 1 with arg1 set to the size of the info array. Expiry is decided
 * by comparing the GloableParameters date and time arrays field by field with the course's end
 * date and time. changeDownloadCount separately posts the login fields with a course id.
 */
package org.teldanix.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.constant.GlobalURL;
import org.teldanix.db.CourseDao;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.core.MyHttpClient;
import org.teldanix.framwork.net.core.NetworkBackListener;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.BaseRequest;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.framwork.net.http.RequestParams;
import org.teldanix.ui.activity.GloableParameters;

/**
 * 联网查找和解析电子市场课程
 */
public class Market {
	/**
	 * Set lazily inside the getCourseItem callback and opened there; updateEndDate reads it, so
	 * getCourse only works while that callback holds the database open.
	 */
	CourseDao db;
	Context context;
	/**
	 * Receives every outcome message of getCourseItem; the callback posts to it, never returning a
	 * value.
	 */
	Handler handler;
	private static final String TAG = "Market";

	public Market(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 检查该课程在数据库中有没有，有的话，要更新截止日期
	 * @param course
	 */
	private void checkLocalCourse(Course course) {
		// When endTime had no space, end and endtime are both "", so this is " ", which isOver
		// treats as not expired after trim.
		String overtime = course.end+" "+course.endtime;
		String onlineId = course.onlineid;
		// The database is touched only when a controller exists, its cached course map is
		// non-empty and it already holds this online id.
		if(!(GloableParameters.myController == null || GloableParameters.myController.getCourseFromDB().isEmpty())){
			if(GloableParameters.myController.getCourseFromDB().get(onlineId) != null){
				updateEndDate(onlineId,overtime);
			}
		}
	}
	
	/**
	 * 系统时间和课程截止时间比较，是否到期
	 * @return true，系统时间小于等于课程截止时间，false，相反
	 */
	private boolean compareTime(String courseTime){
		// Returns true (not expired) unless the system time is later than the HH:mm:ss course
		// time. For example, system 14:30:00 against "14:29:59" has equal hours, then minute 30 >
		// 29, so false. A null time array, a missing field or any parse failure leaves the result
		// true.
		String[] systemTimes = GloableParameters.time;
		boolean result = true;
		try {
			if(systemTimes != null){
				int sys_hour  = Integer.parseInt(GloableParameters.time[0]);
				int sys_mintue = Integer.parseInt(GloableParameters.time[1]);
				int sys_second = Integer.parseInt(GloableParameters.time[2]);
				String[] courseTimes = courseTime.split(":");
				int course_hour = Integer.parseInt(courseTimes[0]);
				if(sys_hour<course_hour){
					
				}else if(sys_hour == course_hour){
					// Minutes and seconds of the course are parsed only when the higher field
					// ties, so "15" alone works whenever the hours differ.
					int course_mintue = Integer.parseInt(courseTimes[1]);
					if(sys_mintue < course_mintue){
						
					}else if(sys_mintue == course_mintue){
						int course_second = Integer.parseInt(courseTimes[2]);
						if(sys_second <= course_second)
							;
						else
							result = false;
					}else
						result = false;
				}else
					result = false;
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 更新已选课课程的截止日期，本地课程
	 * @param onlineId    课程在线id
	 * @param endTime    课程截止时间
	 */
	private void updateEndDate(String onlineId,String endTime){
		// Only the first row is examined because of the break. It is rewritten only when its
		// stored overtime is null or differs, with the flag 1 if the new end date has already
		// passed.
		Cursor cursor = db.fetchAllCourses(onlineId);
		if(cursor.getCount()>0){
			while(cursor.moveToNext()){
				String overtime = cursor.getString(cursor.getColumnIndexOrThrow("overtime"));
				if(overtime == null || !overtime.equals(endTime)){
					boolean over = isOver(endTime);
					int isOver = 0;
					if(over)
						isOver = 1;
					db.updateCourseOverTime(endTime, onlineId,isOver);
				}
				break;
			}
		}
		cursor.close();
	}
	
	/**
	 * 截止日期是否到期
	 * @param endTime
	 * @return true代表过期，false代表相反
	 */
	private boolean isOver(String endTime){
		// year stays 1 for "still valid" and becomes 0 once the system date passes the end date.
		// Example: same year and month, system day 12 against end day 10 gives 0, so true. A null
		// date array or a blank endTime returns false.
		boolean isOver = false;
		if(GloableParameters.date != null){
			int year = 1 ;
			if(endTime.trim().isEmpty())
				;
			else{
				int sys_year = Integer.parseInt(GloableParameters.date[0]);
				int sys_month = Integer.parseInt(GloableParameters.date[1]);
				int sys_day = Integer.parseInt(GloableParameters.date[2]);
				String[] endTimes = endTime.split(" ");
				String endDate = endTimes[0];
				String[] dates = endDate.split("-");
				int year_c = Integer.parseInt(dates[0]);
				if(sys_year < year_c)
					;
				else if(sys_year== year_c){//判断月份
					int month = Integer.parseInt(dates[1]);
					if(sys_month < month)
						;
					else if(sys_month == month){//判断天数
						int day = Integer.parseInt(dates[2]);
						if(sys_day<day)
							;
						else if(sys_day == day){//判断小时

							// On the same day without a time part the course counts as valid;
							// otherwise compareTime decides.
							if(endTimes.length<=1){//没有截止时间部分，不再比较时间
								;
							}else{
								if(compareTime(endTimes[1]))
									;
								else
									year = 0;
							}
						}else{
							year = 0;
						}
					}else{
						year = 0;
					}
				}else{
					year = 0;
				}
			}
			if(year ==1){
				isOver = false;
			}else{
				isOver = true;
			}
		}
		
		return isOver;
	}
	/**
	 * 解析 JSONObejct 为 courseInfo
	 */
	
	final LinkedHashMap getCourse(JSONObject json, String url, LinkedHashMap course) throws JSONException {
		// filename is the part between the last "/" and the last ".". For example, ".../abc.wat"
		// gives "abc" and torname "abc.wat"; a URL lacking either character gives "" and ".wat".
		String filename = "";
		if (url.contains("/") && url.contains(".")) {
			filename = url.substring(url.lastIndexOf("/") + 1,
					url.lastIndexOf("."));
		}
		
		Course myCourse = new Course();
		myCourse.onlineid = json.getString("courseID");
		myCourse.courseid = json.getString("courseID");
		myCourse.filename = filename;
		myCourse.torname = filename + ".wat";
		myCourse.coursename = json.getString("courseName");
		myCourse.url = json.getString("downLoadAndroid");
		String pic = json.optString("picture");
		// With a blank picture and a ".wat" download URL, the cover becomes that URL with its last
		// three characters replaced by "jpg"; otherwise pic and netPic stay unset.
		if(StringUtils.isBlank(pic)){
			String tempUrl = myCourse.url;
			if(tempUrl.endsWith(".wat")//下载地址以.wat结尾的
					&&tempUrl.length()>3){
				//没有封面地址时，用下载地址把扩展名换成jpg作为封面
				myCourse.pic = myCourse.netPic = (tempUrl.substring(0, tempUrl.length()-3)+"jpg");
			}			
		}else{
			myCourse.pic = pic;
			myCourse.netPic =pic;
		}
		myCourse.studyPercent = json.getString("percent");
		myCourse.credit = json.getString("credit");
		myCourse.type = json.getString("courseType");
		// endTime is expected as "date time"; only the first two space-separated parts are kept.
		String temp = json.getString("endTime");
		if (temp.contains(" ")) {
			String[] t = temp.split(" ");
			myCourse.end = t[0];
			myCourse.endtime = t[1];
		} else {
			myCourse.end = "";
			myCourse.endtime = "";
		}
		myCourse.addTime = json.getString("beginTime");
		// Needs db set and open, which holds only when called from the getCourseItem callback.
		checkLocalCourse(myCourse);// 检查数据库中有没有，有则更新截止日期
		// Row shape shared with the list consumers: the Course, select flag "f" and an empty
		// thread slot.
		LinkedHashMap ll = new LinkedHashMap();
		ll.put("course", myCourse);
		ll.put("select", "f");
		ll.put("thread", null);

		return ll;
	}

	public void changeDownloadCount(final String openCourseId) {
		// Does nothing without a login carrying sites; the first site supplies both the URL and
		// the site code, and send failures are only logged.
		if (GloableParameters.login != null && GloableParameters.login.site != null) {
			String url = GloableParameters.login.site[0].commitDownloadTimeAct;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("studentID", GloableParameters.login.studentId));
			params.add(new BasicNameValuePair("siteCode", GloableParameters.login.site[0].JGID));
			params.add(new BasicNameValuePair("passwdMD5", GloableParameters.pass));
			params.add(new BasicNameValuePair("loginToken",
					GloableParameters.login.token));
			params.add(new BasicNameValuePair("openCourseId",
					openCourseId));
			try {
				SendData.sendData(url, params, context, true);
			} catch (Exception e) {
				Log.e("tag", e.toString());
			}
		}
	}

	/**
	 * total2 and speed are cleared only after a non-blank, non-"{}" body arrives, and both then
	 * get the same row objects. A type other than 0 or 1 adds no rows but still reports success.
	 */
	public void getCourseItem(int pageNum,
			int pageSize, final ArrayList total2, final ArrayList speed,
			final ArrayList total, final LinkedHashMap course,final int type) {
		BaseRequest request = new BaseRequest();
		RequestParams commonParams = new RequestParams();
		commonParams.addQueryStringParameter("pageNum",
				String.valueOf(pageNum));
		commonParams.addQueryStringParameter("pageSize",
				String.valueOf(pageSize));
		request.requestParams = commonParams;
		request.requestUrl = GlobalURL.GET_SELECTEDCOURSE_URL;
		request.listener = new NetworkBackListener() {
			
			@Override
			public void onNetworkBackListener(CommonResult result, String json) {
				try{
					if(StringUtils.isBlank(json)){
						handler.sendEmptyMessage(0);
						return;
					}
					if("{}".equals(json)){
						handler.sendEmptyMessage(4);
						return;
					}
					total2.clear();
					speed.clear();
					JSONObject obj = new JSONObject(json);
					boolean success = obj.optBoolean("success");
					if(success){
						JSONArray array = obj.getJSONArray("info");
						int len = array.length();
						if(len>0){
							if(db == null){
								db = CourseDao.getIntence(context);
							}
							// Opened only when the info array has entries; closed after the loop
							// and, if still open after an exception, again after the try block.
							db.open(getClass().getName());
							for (int i = 0; i < array.length(); i++) {
								JSONObject jb = array.getJSONObject(i);
								String url = jb.getString("downLoadAndroid");
								String courseType = jb.getString("courseType");
								if(type == 0){
									if(("1".equals(courseType))||("2".equals(courseType))){
										LinkedHashMap ll = getCourse(jb, url,course);
										Course c = (Course) ll.get("course");
										// Courses missing from the database are stored as not
										// downloaded; existing ones are left to the end-date
										// update inside getCourse.
										if(!db.ExistCourse(c.onlineid)){
											c.isDownload = false;
											db.AddCourse(c);
										}
										total2.add(ll);
										speed.add(ll);
									}
								}else if(type == 1){
									if(("3".equals(courseType))||("4".equals(courseType))){
										LinkedHashMap ll = getCourse(jb, url,course);
										Course c = (Course) ll.get("course");
										if(!db.ExistCourse(c.onlineid)){
											c.isDownload = false;
											db.AddCourse(c);
										}
										total2.add(ll);
										speed.add(ll);
									}
								}
							}
							db.close(getClass().getName());
						}
						// arg1 counts every entry of info, including those the type filter
						// skipped.
						handler.obtainMessage(1,len,0).sendToTarget();
					}else{
						handler.sendEmptyMessage(0);
					}
				}catch (Exception e) {
					handler.obtainMessage(0, "获取课程列表错误，请稍后重试\n")
					.sendToTarget();
				}
				if(null != db && !db.isClose()){
					db.close(getClass().getName());
				}
			}
		};
		
		// A failed or offline request falls back to the courses kept in the database (message 0).
		MyHttpClient.get(request, new SimpleAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlock(StateResult result, List list) {
				handler.sendEmptyMessage(0);
			}
		});
	}

}

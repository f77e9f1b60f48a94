/*
 * Holds app-wide mutable state in public static fields (login info, feature flags, server URLs,
 * notice counters) and fills it in from XML and from the stored account. initSetting reads
 * setting.xml from the assets into GlobalURL and the flags here, and initLogin calls it after
 * rebuilding the login. initDetailSetting and initMenuConfigSetting parse caller-supplied streams
 * into the feature and course-menu flags, then set isDetailSetting or isKcSetting. All three
 * parsers walk XmlPullParser events the same way, acting only on START_TAG (and END_TAG for
 * sections), until END_DOCUMENT. No method here synchronizes, so concurrent callers share and
 * overwrite the same fields.
 */
package org.teldanix.ui.activity;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.Account;
import org.teldanix.bean.LoginInfo;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.AccountDao;
import org.teldanix.utils.Controller;
import org.teldanix.utils.WtLog;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@Deprecated
public class GloableParameters {

	private static final String TAG = "GloableParameters";

	/**
	 * Current session, set by initLogin and cleared by setAllNull; null until a stored account has
	 * been loaded.
	 */
	public static LoginInfo login;
	public static String[] time;
	public static String[] date;
	public static String sitCode;
	public static Controller myController;
	public static String PROXY_IP = "";
	public static int PROXY_PORT = 0;
	// 播放时扫描课件的消息
	public static final int SCANING = 12;
	public static String WX_KEY = "YOUR_WX_APP_ID";
	public static String pass = "";
	public static int nId = 100;
	public static int mId = 100;
	public static boolean isNew = true;

	public static int notiCount = 0;//公告
	public static List notiTypeList = new ArrayList();

	public static boolean needUpdate = false;

	public static boolean needDy = true;
	public static boolean needYp = true;

	public static String statistics_code = "";

	public static String currentCourseId = "";

	public static String customerPhone = "400-000-0000";

	/**
	 * Checked by initLogin before it calls initSetting; no method here assigns it.
	 */
	public static boolean isSetting =false;

	public static boolean isQd = false;

	/**
	 * Set to true at the end of initDetailSetting, but only if parsing reached the end of the
	 * document without throwing.
	 */
	public static boolean isDetailSetting = false;

	/**动态*/
	public static boolean dynamic_uploadPhoto = true;
	public static boolean dynamic_specifyFriends = true;
	public static boolean dynamic_sharWx = true;
	public static boolean dynamic_emoji=true;
	public static boolean dynamic_reply = true;
	public static boolean score = true;

	/**疑问*/
	public static boolean doubt_photo =true;
	public static boolean doubt_supplementaryQuestion =true;
	public static boolean doubt_collect =true;

	/**学习任务*/
	public static boolean courses_elective = true;

	/**
	 * Tracks which section (dynamic, doubt, courses) is open with three booleans, so a leaf tag
	 * only counts inside its own section. For example, <dynamic><emoji>false</emoji></dynamic>
	 * sets dynamic_emoji to false, but the same emoji tag elsewhere is ignored. Tag text is parsed
	 * with Boolean.parseBoolean, so any text other than "true" (ignoring case) gives false. The
	 * caller owns the stream and must close it.
	 */
	public static void initDetailSetting(InputStream is) throws IOException, XmlPullParserException{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int type = parser.getEventType();
		boolean isDynamic = false;
		boolean isDoubt = false;
		boolean isCourses = false;
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG://1.获取标签
				String tagName = parser.getName();
				if("dynamic".equals(tagName)){
					isDynamic =true;
				}else if("uploadPhoto".equals(tagName)){
					if(isDynamic){
						// nextText consumes the text and the closing tag of this element, so the
						// END_TAG case below never sees leaf closing tags.
						dynamic_uploadPhoto =Boolean.parseBoolean(parser.nextText());
					}
				}else if("specifyFriends".equals(tagName)){
					if(isDynamic){
						dynamic_specifyFriends =Boolean.parseBoolean(parser.nextText());
					}
				}else if("sharWx".equals(tagName)){
					if(isDynamic){
						dynamic_sharWx =Boolean.parseBoolean(parser.nextText());
					}
				}else if("emoji".equals(tagName)){
					if(isDynamic){
						dynamic_emoji =Boolean.parseBoolean(parser.nextText());
					}
				}else if("score".equals(tagName)){
					// Unlike the leaves around it, score and reply are assigned wherever their
					// tags appear, whether or not a section is open.
					score =Boolean.parseBoolean(parser.nextText());
				}else if("reply".equals(tagName)){
					dynamic_reply =Boolean.parseBoolean(parser.nextText());
				}else if("doubt".equals(tagName)){
					isDoubt = true;
				}else if("photo".equals(tagName)){
					if(isDoubt){
						doubt_photo= Boolean.parseBoolean(parser.nextText());
					}
				}else if("supplementaryQuestion".equals(tagName)){
					if(isDoubt){
						doubt_supplementaryQuestion= Boolean.parseBoolean(parser.nextText());
					}
				}else if("collect".equals(tagName)){
					if(isDoubt){
						doubt_collect= Boolean.parseBoolean(parser.nextText());
					}
				}else if("courses".equals(tagName)){
					isCourses =true;
				}else if("elective".equals(tagName)){
					if(isCourses){
						courses_elective= Boolean.parseBoolean(parser.nextText());
					}
				}

				break;
			case XmlPullParser.END_TAG:
				String endTag = parser.getName();
				// Only section ends clear a section flag; if a section is never closed, its flag
				// stays true for the rest of the document.
				if("dynamic".equals(endTag)){
					isDynamic = false;
				}else if("doubt".equals(endTag)){
					isDoubt = false;
				}else if("courses".equals(endTag)){
					isCourses =false;
				}
				break;
			case XmlPullParser.TEXT:

				break;
			}
			type = parser.next();//3.获取下一个事件类型
		}
		// Reached only after END_DOCUMENT; a parse exception propagates and leaves this false,
		// with any flags read so far already changed.
		isDetailSetting =true;
	}



	/**
	 * Builds the login info from the last stored account and marks the user as logged in. With no
	 * stored account (a guest who never signed in) login stays as it was.
	 */
	public static void initLogin(Context context) {
		// Copies the most recent account from AccountDao into a new LoginInfo, sets the
		// GlobalUserInfo login fields, and publishes the result through the static login field.
		AccountDao accountDao = new AccountDao(context);
		Account account = accountDao.queryLastUsr();
		if (account == null)
			return;
		LoginInfo info = new LoginInfo();

		info.id = account.loginId;
		info.nick = account.nick;
		info.jginfo = account.jginfo;
		info.headphotoURL = account.headphotoURL;
		info.studentId = account.name;
		info.siteName = account.siteName;
		info.gName = account.gName;
		info.mName = account.mName;
		info.eduName = account.eduName;
		info.sexName = account.sexName;

		// jginfo is stored as a bare JSON array, so it is wrapped in an object before parsing:
		// [..] becomes {"JGInfo":[..]}, and getJSONArray then extracts it.
		String temp = "{\"JGInfo\":" + account.jginfo + "}";
		try {
			// A blank jginfo skips initSite; malformed JSON is only printed, and the login still
			// proceeds without site data.
			if (StringUtils.isNotBlank(account.jginfo))
				info.initSite(new JSONObject(temp).getJSONArray("JGInfo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		info.tip = account.tip;
		info.token = account.token;
		info.type = account.type;
		// ISLOGIN is raised before login is assigned, so another thread could briefly see ISLOGIN
		// true while login still holds its old value.
		GlobalUserInfo.ISLOGIN = true;
		login = info;
		GlobalUserInfo.USERPWD = account.getPassword();
		GlobalUserInfo.USERID = account.getName();

		// Failures in initSetting are printed and do not undo the login that was just set up.
		if(!isSetting){
			try {
				initSetting(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resets exactly four fields; GlobalUserInfo.ISLOGIN and USERPWD keep their values.
	 */
	public static void setAllNull() {
		pass = "";
		login = null;
		GlobalUserInfo.USERID = "";
		isNew = true;
	}

	/**
	 * Timestamp of the previous logTime call; it starts at 0, so the first call reports the full
	 * current epoch milliseconds as its duration.
	 */
	private static long currentTime = 0;
	public static final String timeTag = "TimeTag";
	public static final String logTag = "LogTag";

	public static void setNotiNull() {
		notiCount = 0;
		// Removing every element the list holds leaves it empty; the list object itself stays the
		// same instance.
		notiTypeList.removeAll(notiTypeList);
	}


	/**
	 * Course-menu switches, each true by default, overridden by initMenuConfigSetting for the
	 * matching site only.
	 */
	public static boolean kcxx = true;
	public static boolean kcpj = true;
	public static boolean kcdy = true;
	public static boolean kczc = true;
	public static boolean kczy = true;
	public static boolean kczb = true;

	public static boolean isKcSetting = false;
	/**
	 * Each site tag opens or closes a target block, depending on whether GlobalURL.SITE_LOCAL_URL,
	 * as it stands when this is called, contains the tag's first attribute. Flag tags take their
	 * first attribute as the value and apply only while isTarget holds. Because the next site tag
	 * resets isTarget, only the blocks of matching sites change flags; if several match, later
	 * ones overwrite earlier ones.
	 */
	public static void initMenuConfigSetting(InputStream is) throws IOException, XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int type = parser.getEventType();
		boolean isTarget = false;
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG://1.获取标签
				String tagName = parser.getName();
				if("site".equals(tagName)){
					String url =parser.getAttributeValue(0);
					// This is a substring test on the configured URL, not an equality test;
					// initSetting is one place that assigns SITE_LOCAL_URL.
					if(GlobalURL.SITE_LOCAL_URL.contains(url)){
						isTarget = true;
					}else{
						isTarget =false;
					}
				}else if("kcxx".equals(tagName)){
					if(isTarget){
						kcxx =Boolean.parseBoolean(parser.getAttributeValue(0));
					}
				}else if("kcpj".equals(tagName)){
					if(isTarget){
						kcpj =Boolean.parseBoolean(parser.getAttributeValue(0));
					}
				}else if("kcdy".equals(tagName)){
					if(isTarget){
						kcdy =Boolean.parseBoolean(parser.getAttributeValue(0));
					}
				}else if("kczc".equals(tagName)){
					if(isTarget){
						kczc =Boolean.parseBoolean(parser.getAttributeValue(0));
					}
				}else if("kczy".equals(tagName)){
					if(isTarget){
						kczy =Boolean.parseBoolean(parser.getAttributeValue(0));
					}
				}else if("kczb".equals(tagName)){
					if(isTarget){
						kczb =Boolean.parseBoolean(parser.getAttributeValue(0));
					}
				}



				break;
			case XmlPullParser.END_TAG:

				break;
			case XmlPullParser.TEXT:

				break;
			}
			type = parser.next();//3.获取下一个事件类型
		}
		isKcSetting =true;
	}



	/**
	 * Maps <string name="..">value</string> entries from the bundled setting.xml onto GlobalURL
	 * and the fields here; names not listed are ignored.
	 */
	public static void initSetting(Context context) throws IOException, XmlPullParserException{
		InputStream is = context.getResources().getAssets().open("setting.xml");
		XmlPullParser parser = Xml.newPullParser();

		parser.setInput(is, "UTF-8");//2.设置解析的数据源
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG://1.获取标签
				String tagName = parser.getName();
				if("string".equals(tagName)){
					// The name is taken from the first attribute by position, so the element must
					// list name first.
					String name =parser.getAttributeValue(0);
					String value =parser.nextText();
					if("site_url".equals(name)){
						GlobalURL.SITE_LOCAL_URL = value;
						// site_url feeds both SITE_LOCAL_URL, which initMenuConfigSetting matches
						// against, and SITE_URL.
						GlobalURL.SITE_URL = value;
					}else if("login_url".equals(name)){
						GlobalURL.LOGIN_URL = value;
					}else if("down_url".equals(name)){
						GlobalURL.DOWNURL = value;
					}else if("wx_key".equals(name)){
						WX_KEY = value;
					}else if("need_dy".equals(name)){
						// Only the exact text "1" enables the feature; "0", "true" or an empty
						// element all disable it.
						if("1".equals(value)){
							needDy = true;
						}else{
							needDy = false;
						}
					}else if("need_yp".equals(name)){
						if("1".equals(value)){
							needYp = true;
						}else{
							needYp = false;
						}
					}else if("kfphone".equals(name)){
						customerPhone = value;
					}
				}

				break;
			case XmlPullParser.END_TAG:

				break;
			case XmlPullParser.TEXT:

				break;
			}
			type = parser.next();//3.获取下一个事件类型
		}
	}
	/**
	 * Logs the time since the previous call and then advances currentTime, so successive calls
	 * measure consecutive intervals.
	 */
	public static void logTime(String action) {
		long endTime = System.currentTimeMillis();
		WtLog.i(timeTag, action + "执行开始时间=" + endTime + "  执行时间="
				+ (endTime - currentTime));
		currentTime = endTime;
	}

	/**
	 * Each element must be a BasicNameValuePair, or the cast throws; names and values are appended
	 * without URL encoding. For example, "/a" with (p,1),(q,2) logs "/a?p=1&q=2", and an empty
	 * list logs the URL unchanged.
	 */
	@SuppressWarnings("rawtypes")
	public static void logUrlParamters(String url, List params) {
		for (int i = 0; i < params.size(); i++) {
			BasicNameValuePair pm = (BasicNameValuePair) params.get(i);
			if (i == 0) {
				url = url + "?" + pm.getName() + "=" + pm.getValue();
			} else {
				url = url + "&" + pm.getName() + "=" + pm.getValue();
			}
		}
		WtLog.i("LogTag", url);
	}
}

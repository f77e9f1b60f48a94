/*
 * Runs the course evaluation requests against the server. addProject needs to complete first,
 * because it fills evaluationId and the evaluated flag that the other calls send or report. Each
 * call starts its own thread, sends a request through SendData, parses the JSON reply and reports
 * back by sending what codes to the handler given at construction. queryAllComments pages through
 * every entry and swaps them into the caller's list and map on the handler's thread. addComment
 * and addReply share save, which builds a local item from the submitted text for the caller to
 * insert.
 */
package org.teldanix.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;

/**
 * 课程评价（ScoreFragment）：通过课程评价接口取评价编号、评价列表，提交评价和回复。
 * 消息：0 初始化成功/1 失败，2 评价成功（arg1=1，obj 为 ScoreItem）/3 失败，
 * 4 列表已加载（arg1=1 表示本人已评价）/5 失败，6 回复成功/7 失败。
 */
public class ScorePj {

	private static final int PAGE_SIZE = 10;
	private String courseId;
	private Handler handler;
	private Context context;
	/**
	 * Set by addProject and null until then; SendData sends a null value as an empty string.
	 */
	private String evaluationId;
	/**
	 * Whether the current user has already rated. addProject sets it from the server, a successful
	 * addComment sets it to true, and message 4 reports it as arg1.
	 */
	private boolean evaluated;

	public ScorePj(String id, String name, Handler handler, Context context) {
		this.courseId = id;
		this.handler = handler;
		this.context = context;
	}

	/** 取课程的评价编号 */
	public void addProject() {
		new Thread() {
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("courseID", courseId));
					// Sent as GET, with the logged-in user's cookie attached by SendData.
					JSONObject obj = new JSONObject(SendData.sendData(GlobalURL.GET_COURSE_TOTALEVA,
							params, context, false));
					if (obj.optBoolean("success")) {
						JSONObject info = obj.getJSONObject("info");
						evaluationId = info.getString("evaluationID");
						evaluated = info.optBoolean("isEvaluation");
						handler.sendEmptyMessage(0);
						return;
					}
				} catch (Exception e) {
					WtLog.e("ScorePj", e.toString());
				}
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/** 分页取全部评价，在主线程换入 list，map 为 评价id→楼层 */
	public void queryAllComments(final List list, final HashMap map) {
		new Thread() {
			public void run() {
				try {
					final List<ScoreItem> items = new ArrayList<ScoreItem>();
					// Starting at PAGE_SIZE makes the loop run at least once, and it stops after
					// the first page that returns fewer entries. e.g. 23 entries take pages at 0,
					// 10 and 20 returning 10, 10 and 3. With 20 entries, a third, empty page is
					// requested.
					int count = PAGE_SIZE;
					// pageNum 是起始条数
					for (int page = 0; count == PAGE_SIZE; page += PAGE_SIZE) {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("evaluationID", evaluationId));
						// The offset steps by PAGE_SIZE, so consecutive requests do not overlap.
						params.add(new BasicNameValuePair("pageNum", String.valueOf(page)));
						params.add(new BasicNameValuePair("pageSize", String.valueOf(PAGE_SIZE)));
						JSONObject obj = new JSONObject(SendData.sendData(GlobalURL.GET_COURSE_EVALIST,
								params, context, true));
						if (!obj.optBoolean("success")) {
							// A failed page drops everything gathered so far, and the caller's
							// list is left untouched.
							handler.sendEmptyMessage(5);
							return;
						}
						JSONArray array = obj.getJSONArray("info");
						count = array.length();
						for (int i = 0; i < count; i++) {
							JSONObject jo = array.getJSONObject(i);
							// A missing id falls back to the 1-based position in the full result.
							// A missing replyTo becomes "0", the same value addComment uses for
							// top-level entries.
							items.add(newItem(jo.optString("id", String.valueOf(items.size() + 1)),
									jo.optString("userName"), jo.optString("createDate"),
									jo.optString("comment"), jo.optInt("star"),
									jo.optString("replyTo", "0")));
						}
					}
					// The caller's collections are only changed on the handler's thread, after all
					// pages have arrived.
					handler.post(new Runnable() {
						public void run() {
							list.clear();
							map.clear();
							for (ScoreItem item : items) {
								list.add(item);
								// The floor is the 1-based position after adding; e.g. the third
								// item maps to 3. A repeated id keeps the later floor.
								map.put(item.id, list.size());
							}
							handler.obtainMessage(4, evaluated ? 1 : 0, 0).sendToTarget();
						}
					});
				} catch (Exception e) {
					WtLog.e("ScorePj", e.toString());
					handler.sendEmptyMessage(5);
				}
			}
		}.start();
	}

	/** 提交评价（星级 rate） */
	public void addComment(int rate, String content) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("evaluationID", evaluationId));
		params.add(new BasicNameValuePair("evalutaion", "[]"));
		params.add(new BasicNameValuePair("star", String.valueOf(rate)));
		params.add(new BasicNameValuePair("comment", content));
		// replyTo "0" marks a top-level entry; success sends message 2 and failure sends message
		// 3.
		save(params, rate, content, "0", 2);
	}

	/** 回复 replyTo 这条评价；没有单独的回复接口，带 replyTo 提交到评价接口 */
	public void addReply(String content, String replyTo) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("evaluationID", evaluationId));
		params.add(new BasicNameValuePair("comment", content));
		params.add(new BasicNameValuePair("replyTo", replyTo));
		// Rate 0 because replies carry no stars; reports 6 or 7.
		save(params, 0, content, replyTo, 6);
	}

	/** 成功发 okWhat（arg1=1，obj 为新条目），失败发 okWhat+1 */
	private void save(final List<NameValuePair> params, final int rate, final String content,
			final String replyTo, final int okWhat) {
		new Thread() {
			public void run() {
				try {
					// Multipart POST with no files, which SendData.upload also sends with the
					// user's cookie.
					JSONObject obj = new JSONObject(SendData.upload(GlobalURL.SAVE_COURSE_EVALUATION,
							params, null, context));
					if (obj.optBoolean("success")) {
						// The item mirrors what was sent. Its id is the server's if returned,
						// otherwise the current time in milliseconds; author and date come from
						// the local user and clock.
						ScoreItem item = newItem(obj.optString("id", String.valueOf(System.currentTimeMillis())),
								GlobalUserInfo.USERNAME, DateUtil.format(new Date(), DateUtil.FORMAT_LONG),
								content, rate, replyTo);
						// Only a top-level evaluation sets evaluated; replies leave it unchanged.
						if (okWhat == 2) {
							evaluated = true;
						}
						Message msg = handler.obtainMessage(okWhat, 1, 0, item);
						handler.sendMessage(msg);
						return;
					}
				} catch (Exception e) {
					WtLog.e("ScorePj", e.toString());
				}
				// The failure code is okWhat plus one: 3 for comments, 7 for replies.
				handler.sendEmptyMessage(okWhat + 1);
			}
		}.start();
	}

	/**
	 * Fills a ScoreItem's fields; used by both list parsing and local saves, so both produce items
	 * of the same shape.
	 */
	private static ScoreItem newItem(String id, String author, String date, String content,
			int rate, String replyTo) {
		ScoreItem item = new ScoreItem();
		item.id = id;
		item.author = author;
		item.date = date;
		item.content = content;
		item.rate = rate;
		item.replyTo = replyTo;
		return item;
	}
}

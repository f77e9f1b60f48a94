/*
 * Serializable answer bean whose two init methods rebuild its picture fields and its reply list
 * from JSON arrays; each call replaces what an earlier call built rather than appending to it.
 */
package org.teldanix.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer to a question, with its pictures and the replies to it.
 */
public class Answer implements Serializable {
	public String id = "";
	public String body = "";
	public String publishDate = "";
	public String reAnswerId = "";
	public String reuserId = "";
	public String reuserName = "";
	public String reuserType = "";
	public String userPic = "";
	public String siteCode = "";
	public String isRecommend = "";
	public String answerReplyCount = "";
	public ArrayList images = new ArrayList();
	public String[] originalUrls = new String[0];
	public String[] smallScaleUrls = new String[0];
	public String[] smallSquareUrls = new String[0];
	public ArrayList<Answer> replyAnswers = new ArrayList<Answer>();

	/** imgUrlList: [{originalImage, squareImage, smallImage}], as Question.initImageArray */
	public void initImageArray(JSONArray array) throws JSONException {
		// The list and the three URL arrays are rebuilt together, so index i in each refers to the
		// same picture; an empty array leaves all four empty.
		images = new ArrayList();
		int len = array.length();
		originalUrls = new String[len];
		smallScaleUrls = new String[len];
		smallSquareUrls = new String[len];
		for (int i = 0; i < len; i++) {
			ImageData item = new ImageData();
			JSONObject json = array.getJSONObject(i);
			item.originalUrl = json.optString("originalImage");
			// A missing key gives "" through optString, so each slot holds a string, never null.
			item.smallScaleUrl = json.optString("squareImage");
			item.smallSquareUrl = json.optString("smallImage");
			images.add(item);
			originalUrls[i] = item.originalUrl;
			smallScaleUrls[i] = item.smallScaleUrl;
			smallSquareUrls[i] = item.smallSquareUrl;
		}
	}

	/** replyAnswerList: the same keys as an answer of the question's answer list */
	public void initReplyAnswers(JSONArray array) throws JSONException {
		// Each reply becomes a fresh Answer with only the eight fields read below; its own images
		// and replyAnswers keep their empty defaults.
		replyAnswers = new ArrayList<Answer>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject job = array.getJSONObject(i);
			Answer answer = new Answer();
			// The reply's id is read from questionID and its reAnswerId from answerID, as the keys
			// are read here.
			answer.id = job.optString("questionID");
			answer.body = job.optString("body");
			answer.publishDate = job.optString("publishDate");
			answer.reAnswerId = job.optString("answerID");
			answer.reuserId = job.optString("replyLoginID");
			answer.reuserName = job.optString("replyUserName");
			answer.userPic = job.optString("replyUserPic");
			answer.reuserType = job.optString("replyUserType");
			replyAnswers.add(answer);
		}
	}
}

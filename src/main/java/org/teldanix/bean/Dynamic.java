/*
 * Serializable post bean that parses the JSON parts of a post into lists: pictures into images and
 * three parallel URL arrays, mentioned users into atFriends, and comments into reviews. Each init
 * method replaces what the previous call built. Pictures come either from server JSON or from
 * files picked on this device, and both paths fill the same fields.
 */
package org.teldanix.bean;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend's post. imgArray, toFriends and comments keep the JSON text that DynamicDao stores.
 */
public class Dynamic implements Serializable {
	public String id = "";
	public String userId = "";
	public String userPic = "";
	public String nick = "";
	public String content = "";
	public String time = "";
	public boolean isCanDel;
	public boolean isLocal;
	public String imgArray = "";
	public String toFriends = "";
	public String comments = "";
	public String shareUrl = "";
	public String shareDesc = "";
	public ArrayList<Friend> atFriends = new ArrayList<Friend>();
	public ArrayList<Review> reviews = new ArrayList<Review>();
	public ArrayList images = new ArrayList();
	public String[] originalUrls = new String[0];
	public String[] smallScaleUrls = new String[0];
	public String[] smallSquareUrls = new String[0];

	/** [{originalImage, squareImage, smallImage}], as Question.initImageArray */
	public void initImageArray(JSONArray array) throws JSONException {
		// images and the three arrays are rebuilt together and stay index-aligned: originalUrls[i]
		// belongs to images.get(i).
		images = new ArrayList();
		int len = array.length();
		originalUrls = new String[len];
		smallScaleUrls = new String[len];
		smallSquareUrls = new String[len];
		for (int i = 0; i < len; i++) {
			ImageData item = new ImageData();
			JSONObject json = array.getJSONObject(i);
			item.originalUrl = json.optString("originalImage");
			item.smallScaleUrl = json.optString("squareImage");
			item.smallSquareUrl = json.optString("smallImage");
			images.add(item);
			originalUrls[i] = item.originalUrl;
			smallScaleUrls[i] = item.smallScaleUrl;
			smallSquareUrls[i] = item.smallSquareUrl;
		}
	}

	/** pictures of a post made on this device: the chosen files and their compressed copies */
	public void initLocalImages(ArrayList imgs, ArrayList upImgPaths) {
		images = new ArrayList();
		int len = imgs.size();
		originalUrls = new String[len];
		smallScaleUrls = new String[len];
		smallSquareUrls = new String[len];
		for (int i = 0; i < len; i++) {
			ImageData item = new ImageData();
			item.originalUrl = (String) imgs.get(i);
			// When upImgPaths is shorter, the picture's own path stands in: imgs [a, b] with
			// upImgPaths [a2] give smallScaleUrls [a2, b].
			item.smallScaleUrl = i < upImgPaths.size() ? (String) upImgPaths.get(i) : item.originalUrl;
			// The square slot takes the same path as the scaled slot.
			item.smallSquareUrl = item.smallScaleUrl;
			images.add(item);
			originalUrls[i] = item.originalUrl;
			smallScaleUrls[i] = item.smallScaleUrl;
			smallSquareUrls[i] = item.smallSquareUrl;
		}
	}

	/** [{loginID, userName}] */
	public void initAtFriend(JSONArray array) throws JSONException {
		atFriends = new ArrayList<Friend>();
		for (int i = 0; i < array.length(); i++) {
			atFriends.add(friend(array.getJSONObject(i)));
		}
	}

	/** {"toFriends":[{loginID, userName}]}, as the post was sent */
	public void initAtFriend2(String json) throws JSONException {
		// getJSONArray throws JSONException when the toFriends key is absent, so the caller gets
		// the error rather than an empty list.
		initAtFriend(new JSONObject(json).getJSONArray("toFriends"));
	}

	/** [{comId, comUserId, comUserName, comUserPic, comContent, comPublishDate, isCanDel, toFriends?}] */
	public void initComments(JSONArray array) throws JSONException {
		reviews = new ArrayList<Review>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject json = array.getJSONObject(i);
			Review review = new Review();
			review.comId = json.optString("comId");
			review.comUserId = json.optString("comUserId");
			review.comUserName = json.optString("comUserName");
			review.comUserPic = json.optString("comUserPic");
			review.comContent = json.optString("comContent");
			review.comPublishDate = json.optString("comPublishDate");
			// isCanDel is kept as the raw string from the JSON, not a boolean.
			review.isCanDel = json.optString("isCanDel");
			JSONArray to = json.optJSONArray("toFriends");
			// Only the first entry of a comment's toFriends is kept; a missing or empty array
			// leaves atFriend unset.
			if (to != null && to.length() > 0) {
				review.atFriend = friend(to.getJSONObject(0));
			}
			reviews.add(review);
		}
	}

	/**
	 * Builds a Friend with only id and userName; its other fields keep their empty defaults, and
	 * missing keys read as "".
	 */
	private static Friend friend(JSONObject json) {
		Friend friend = new Friend();
		friend.id = json.optString("loginID");
		friend.userName = json.optString("userName");
		return friend;
	}
}

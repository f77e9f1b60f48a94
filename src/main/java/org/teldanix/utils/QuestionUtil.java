/*
 * Wraps the question-and-answer web calls. Each public method builds form parameters and, in most
 * cases, a query string carrying the current user's loginID, siteCode and loginToken, sends the
 * request through SendData, and reports the outcome to the Handler given at construction as a
 * Message. The caller tells outcomes apart only by the message's what code. The codes used are 0
 * and 1 when a save or collection call completes, 2 for parsed search rows, 3 for a raw page of
 * JSON tagged with its page number, 4 for failures (usually with a Chinese error text), and 77
 * when a parsed question list is empty. parseQuestion and the private parserAnswer turn JSON
 * arrays into Question and GroupAnswer objects and also write them to the local QuestionDao cache.
 */
package org.teldanix.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.Answer;
import org.teldanix.bean.GroupAnswer;
import org.teldanix.bean.Question;
import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.QuestionDao;
import org.teldanix.ui.activity.GloableParameters;

public class QuestionUtil {
	/**
	 * Used both for SendData calls and to open a QuestionDao each time a list is parsed.
	 */
	private Context context;
	/**
	 * Receives every result and error; callers tell outcomes apart only by the message's what
	 * code, arg1 and obj.
	 */
	private Handler handler;

	/**
	 * Calls initLogin when GloableParameters.login is null before any request is made, because
	 * saveAnswer0 reads login.type.
	 */
	public QuestionUtil(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		if (GloableParameters.login == null) {
			GloableParameters.initLogin(context);
		}
	}

	private static final String TAG = "QuestionUtil";

	/**
	 * Fetches one page of questions, or of the user's collected questions when selectType is
	 * "collection". The raw response is not parsed here: it goes to the handler as what 3 with
	 * arg1 set to the page number, so the caller can pass it to parseQuestion. The questions list
	 * is not touched.
	 */
	public void getQuestion(final String pageIndex, final String pageSize, final String selectType, final String courseId,
			final String order, final ArrayList<Question> questions) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("pageNum", pageIndex));
		params.add(new BasicNameValuePair("pageSize", pageSize));
		// The credential query is built before the base URL is known, because the URL depends on
		// selectType; the URL is then prepended with insert(0, url).
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("loginID=").append(GlobalUserInfo.USERID).append("&siteCode=").append(GlobalUserInfo.USERSITECODE)
				.append("&loginToken=").append(GlobalUserInfo.USERTOKEN);
		String url;
		// Collection requests send only paging; courseID and type are added only for the normal
		// question list.
		if ("collection".equals(selectType)) {
			url = GlobalURL.GET_COLLECTION_URL;
		} else {
			url = GlobalURL.GET_QUESTION_URL;
			params.add(new BasicNameValuePair("courseID", courseId));
			params.add(new BasicNameValuePair("type", selectType));
		}
		sBuilder.insert(0, url);
		try {
			String result = SendData.sendData(sBuilder.toString(), params, context, true);
			if (StringUtils.isNotBlank(result)) {
				// parseInt runs inside the try, so a non-numeric pageIndex such as "a" ends in the
				// general catch and yields what 4 with the generic failure text.
				Message msg = handler.obtainMessage(3, Integer.parseInt(pageIndex), 0, result);
				msg.sendToTarget();
			} else {
				// Throwing here sends a blank response into the general catch, so blank and failed
				// responses reach the handler as the same what 4 message.
				throw new RuntimeException("获取失败了!");
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			handler.obtainMessage(4, "连接超时，请您稍候重试").sendToTarget();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			handler.obtainMessage(4, "连接超时，请您稍候重试").sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(4, "获取数据失败了，请您稍候重试").sendToTarget();
		}
	}


	/**
	 * Converts each JSON question into a Question tagged with type, appends it to questions and
	 * inserts or updates it in the local cache, keyed by question id and type. An empty array
	 * returns normally but first sends what 77. userPic is read with getString, so an item without
	 * it throws JSONException and stops the loop, leaving the earlier items already added and
	 * stored.
	 */
	public void parseQuestion(JSONArray jsonArray, ArrayList<Question> questions, String type) throws JSONException {
		int size = jsonArray.length();
		QuestionDao dao = new QuestionDao(context, GlobalUserInfo.USERID);
		if (size <= 0) {
			handler.sendEmptyMessage(77);
		}
		for (int i = 0; i < size; i++) {
			JSONObject item = jsonArray.getJSONObject(i);
			Question question = new Question();
			question.type = type;
			question.title = item.optString("title");
			question.body = item.optString("body", "");
			question.id = item.optString("questionID");
			question.courseId = item.optString("courseID");
			question.userPic = item.getString("userPic");
			question.submituserId = item.optString("loginID");
			question.submituserName = item.optString("userName");
			question.publishDate = item.optString("publishDate");
			// replyCount defaults to "0" and isCollect to false when the server omits them.
			question.replyCount = item.optString("replyCount", "0");
			question.isCollect = item.optBoolean("isCollect", false);
			question.lastReplyDate = item.optString("publishDate");
			question.lastReplyUserName = item.optString("lastReplyName");
			// isNull is also true for an absent key, so listImage may be missing or JSON null
			// without error.
			if (!item.isNull("listImage")) {
				JSONArray picArray = item.getJSONArray("listImage");
				question.initImageArray(picArray);
			}
			questions.add(question);
			
			// Checking existence first means a question seen again, for example on a refresh,
			// updates its row instead of being inserted twice.
			if (!dao.isQuestionExist(question.id, type)) {
				dao.insert(question);
			} else {
				dao.update(question);
			}
			
		}
		System.out.println("");
		
	}
	

	
	/**
	 * Posts an answer with at most one picture through SendData.uploadPic, echoing pos back in
	 * arg1 so the caller can find its row. Success gives what 0; a negative reply or any exception
	 * gives what 4 with picUrl as obj. A blank response sends no message at all.
	 */
	public void saveAnswer(final int pos, final String replyLoginID, final String questionID, String courseId, final String content,
			String picUrl) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("replyLoginID", replyLoginID));
		params.add(new BasicNameValuePair("userName", GlobalUserInfo.USERNAME));
		params.add(new BasicNameValuePair("questionID", questionID));
		params.add(new BasicNameValuePair("content", content));
		// answerID is sent only when the fourth argument is non-blank.
		if (StringUtils.isNotBlank(courseId)) {
			params.add(new BasicNameValuePair("answerID", courseId));
		}
		StringBuilder url = new StringBuilder();
		url.append(GlobalURL.SAVE_ANSWER_URL).append("loginID=").append(GlobalUserInfo.USERID)
				.append("&siteCode=").append(GlobalUserInfo.USERSITECODE).append("&loginToken=")
				.append(GlobalUserInfo.USERTOKEN);
		try {
			String result = SendData.uploadPic(url.toString(), picUrl, "", "", params, GlobalParams.application);
			if (StringUtils.isNotBlank(result)) {
				JSONObject object = new JSONObject(result);
				// A missing success key counts as failure.
				boolean success = object.optBoolean("success", false);
				if (success) {
					handler.obtainMessage(0, pos, 0).sendToTarget();
				} else {
					handler.obtainMessage(4, pos, 0, picUrl).sendToTarget();
				}
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			handler.obtainMessage(4, pos, 0, picUrl)
					.sendToTarget();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			handler.obtainMessage(4, pos, 0, picUrl)
					.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(4, pos, 0, picUrl)
					.sendToTarget();
		}
	}

	/**
     *  发表回复
	 * */
    public void saveAnswer0(int position, String submituserId, String submituserName, String submituserType, String siteCode, String questionID,
            String answerBody, String isReplyAnswer, String reAnswerID, String picUrl){
            // Posts an answer as plain form fields under entity.* names to SAVE_ANSWER_URL without
            // the credential query, and judges success by the success value being the string "1".
            // The outcome codes match saveAnswer: what 0 with arg1 position, or what 4 with arg1
            // position and obj picUrl.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("opt", "2"));
            params.add(new BasicNameValuePair("entity.submituserId", submituserId));
            try {
                // Name and content are percent-encoded as UTF-8 here, while the other fields are
                // sent as given. Java always supports UTF-8, so the wrapped exception is not
                // expected in practice.
                params.add(new BasicNameValuePair("entity.submituserName", URLEncoder.encode(submituserName, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            params.add(new BasicNameValuePair("entity.submituserType", submituserType));
            params.add(new BasicNameValuePair("entity.siteCode", siteCode));
            params.add(new BasicNameValuePair("entity.questionId", questionID));
            params.add(new BasicNameValuePair("entity.isReplyAnswer", isReplyAnswer));
            params.add(new BasicNameValuePair("entity.reAnswerId", reAnswerID));
            // Relies on the constructor having called initLogin when login was null.
            params.add(new BasicNameValuePair("loginType", GloableParameters.login.type));
            try {
                params.add(new BasicNameValuePair("entity.content", URLEncoder.encode(answerBody, "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
			// entity.imgUrl is sent only for a non-blank picUrl.
			if (org.apache.commons.lang.StringUtils.isNotBlank(picUrl)) {
				params.add(new BasicNameValuePair("entity.imgUrl", picUrl));
			}
            try {
                String result = SendData.sendData(GlobalURL.SAVE_ANSWER_URL, params, context, true);
                if (org.apache.commons.lang.StringUtils.isNotBlank(result)) {
                    JSONObject object = new JSONObject(result);
                    // getString throws when success is absent; that lands in the general catch and
                    // reports what 4.
                    String success = object.getString("success");
                    if ("1".equals(success)) {
                        Message m = Message.obtain();
                        m.what = 0;
                        m.arg1 = position;
                        handler.sendMessage(m);
                    } else {
                        Message m = Message.obtain();
                        m.what = 4;
                        m.arg1 = position;
                        m.obj = picUrl;

                        handler.sendMessage(m);
                    }
                }
                // Logged even for a blank result, in which case no handler message was sent.
                WtLog.i(TAG, "发表回复: " + result);
            } catch (ConnectTimeoutException e) {
                Message m = new Message();
                m.what = 4;
                m.arg1 = position;
                m.obj = picUrl;
                handler.sendMessage(m);
            } catch (SocketTimeoutException e) {
                Message m = new Message();
                m.what = 4;
                m.arg1 = position;
                m.obj = picUrl;
                handler.sendMessage(m);
            } catch (Exception e) {
                Message m = new Message();
                m.what = 4;
                m.arg1 = position;
                m.obj = picUrl;
                handler.sendMessage(m);
                e.printStackTrace();
                WtLog.e(TAG, e.toString());
            }
    }


    /**
     * Linear search that returns the first group whose userId equals the given id, or null. Used
     * by parserAnswer to group answers per replier. A group whose userId is null would throw here.
     */
    private GroupAnswer isAnswerExist(String userId, ArrayList<GroupAnswer> answers) {
        for (GroupAnswer groupAnswer : answers) {
            if (groupAnswer.userId.equals(userId)) {
                return groupAnswer;
            }
        }
        return null;
    }


    /**
     * Fetches one page of answers for a question. With a non-blank replyLoginId the request asks
     * for that user's replies; otherwise it sends type=list. As in getQuestion, the raw response
     * goes out as what 3 with arg1 set to the page number, and the answers list is not filled
     * here.
     */
    public void getAnswers(String page, String count, String questionID, String courseId, final String replyLoginId , ArrayList<GroupAnswer> answers) {
        StringBuilder url = new StringBuilder();
		url.append(GlobalURL.GET_ANSWER_URL).append("loginID=")
				.append(GlobalUserInfo.USERID).append("&siteCode=")
				.append(GlobalUserInfo.USERSITECODE).append("&loginToken=")
				.append(GlobalUserInfo.USERTOKEN);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("questionID", questionID));
        params.add(new BasicNameValuePair("pageNum", page));
        params.add(new BasicNameValuePair("pageSize", count));
		if(StringUtils.isNotBlank(replyLoginId )){
			params.add(new BasicNameValuePair("replyLoginID", replyLoginId));
		}else  {
			params.add(new BasicNameValuePair("type", "list"));
		}

        try {

            String response = SendData.sendData(url.toString(), params, context, true);
            if (StringUtils.isNotBlank(response)) {
                // Integer.valueOf is inside the try, so a non-numeric page reports what 4 with the
                // generic text.
                Message msg = handler.obtainMessage(3, Integer.valueOf(page), 0, response);
                msg.sendToTarget();
			} else {
				// Unlike the catch branches, this failure message carries no obj text.
				handler.sendEmptyMessage(4);
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            handler.obtainMessage(4, "连接超时，请您稍候重试").sendToTarget();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            handler.obtainMessage(4, "连接超时，请您稍候重试").sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(4, "获取数据失败，请您稍候重试").sendToTarget();
        }
    }

    /**
     * Caches the raw page JSON under page, then groups the answers by replier id into answers.
     * Groups already in the list, from earlier pages, also receive new answers, and new repliers
     * are appended in first-seen order. Example: reuserIds a, b, a produce group a with answers 1
     * and 3, then group b with answer 2.
     */
    private void parserAnswer(String page, JSONArray jsonArray, ArrayList<GroupAnswer> answers) throws JSONException {
        int count = jsonArray.length();
        QuestionDao dao = new QuestionDao(context, GlobalUserInfo.USERID);
        // The cache write happens before parsing, so a JSONException later in the loop still
        // leaves the raw page stored.
        dao.updateAnswers(page, jsonArray.toString());
        for (int i = 0; i < count; i++) {
            Answer answer = new Answer();
            JSONObject item = jsonArray.getJSONObject(i);
            // id, body, reuserName, reuserId and reuserType are required: getString throws
            // JSONException if any is missing. The fields guarded by isNull are simply left unset
            // when absent.
            answer.id = item.getString("id");
            answer.body = item.getString("body");
            answer.reuserName = item.getString("reuserName");
            answer.reuserId = item.getString("reuserId");
            if (!item.isNull("reAnswerId")) {
                answer.reAnswerId = item.getString("reAnswerId");
            }
            if (!item.isNull("avatarUrl")) {
                answer.userPic = item.getString("avatarUrl");
            }

            answer.reuserType = item.getString("reuserType");
            if (!item.isNull("siteCode")) {
                answer.siteCode = item.getString("siteCode");
            }
            if (!item.isNull("isRecommend")) {
                answer.isRecommend = item.getString("isRecommend");
            }
            if (!item.isNull("answerReplyCount")) {
                answer.answerReplyCount = item.getString("answerReplyCount");
            }
            if (!item.isNull("publishDate")) {
                answer.publishDate = item.getString("publishDate");
            }

            GroupAnswer groupAnswer = isAnswerExist(answer.reuserId, answers);
            if (groupAnswer != null) {
                groupAnswer.answers.add(answer);
            } else {
                GroupAnswer newGroup = new GroupAnswer();
                newGroup.userId = answer.reuserId;
                newGroup.answers.add(answer);
                answers.add(newGroup);
            }
        }
    }

    /**
     * 搜索问题
     * @param page
     * @param count
     * @param name
     * @param courseId
     * @param uId
     * @param questions
     * */
    public void searchQuestion(String page, String count, String name, String courseId, String uId, ArrayList<Question> questions) {
        // Searches questions by name within a course. Each row is parsed, cached with an empty
        // type and delivered as what 2. Because parsing goes through parseQuestion, an empty
        // result also sends what 77 before what 2.
        StringBuilder url = new StringBuilder();
        url.append(GlobalURL.SEARCH_QUESTION_URL).append("loginID=")
                .append(GlobalUserInfo.USERID).append("&siteCode=")
                .append(GlobalUserInfo.USERSITECODE).append("&loginToken=")
                .append(GlobalUserInfo.USERTOKEN);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pageNum", page));
        params.add(new BasicNameValuePair("pageSize", count));
        params.add(new BasicNameValuePair("courseID", courseId));
        params.add(new BasicNameValuePair("searchName", name));
        try {
            String response = SendData.sendData(url.toString(), params, context, true);
            if (StringUtils.isNotBlank(response)) {
                JSONObject object = new JSONObject(response);
                // getJSONArray throws when info is missing, which ends in the general catch as
                // what 4.
                JSONArray jsonarray = object.getJSONArray("info");
                ArrayList<Question> rows = new ArrayList<Question>();
                parseQuestion(jsonarray, rows, "");
                // what 2 is sent only after every item has parsed. A parse error goes to the
                // general catch instead. It carries the page's rows, which the handler adds to
                // the shown list on the main thread; arg1 1 (page "0") starts a new search, so
                // earlier results are cleared there first. Later pages append to the list.
                handler.obtainMessage(2, "0".equals(page) ? 1 : 0, 0, rows).sendToTarget();
            }
            // response may be blank here, in which case no handler message was sent.
            WtLog.i(TAG, "搜索问题: " + response);
        } catch (ConnectTimeoutException e) {
            Message m = new Message();
            m.what = 4;
            m.obj = "连接超时，请您稍候重试";
            handler.sendMessage(m);
        }catch (SocketTimeoutException e) {
            Message m = new Message();
            m.what = 4;
            m.obj = "连接超时，请您稍候重试";
            handler.sendMessage(m);
        } catch (Exception e) {
            Message m = new Message();
            m.what = 4;
            m.obj = "连接失败，请您稍候重试";
            handler.sendMessage(m);
            e.printStackTrace();
            WtLog.e(TAG, e.toString());
        }
    }


    /**
     * 发表问题
     * @param userId
     * @param userName
     * @param questionId
     * @param userType
     * @param courseId
     * @param title
     * @param content
     * @param answerId
     * @param picUrls
     * */
    public void sendQuestion(String userId, String userName,  String questionId, String userType,
            String courseId, String title, String content, String answerId, ArrayList<String> picUrls) {
        // Posts a new question with up to three pictures through uploadPic. Success gives an empty
        // what 1 and a negative reply an empty what 4; exceptions give what 4 with an error text.
        // A blank response sends no message.
        StringBuilder url = new StringBuilder();
        url.append(GlobalURL.SAVE_QUESTION_URL).append("loginID=")
                .append(GlobalUserInfo.USERID).append("&siteCode=")
                .append(GlobalUserInfo.USERSITECODE).append("&loginToken=")
                .append(GlobalUserInfo.USERTOKEN);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userName", userName));
        params.add(new BasicNameValuePair("courseID", courseId));
        params.add(new BasicNameValuePair("title", title));
        params.add(new BasicNameValuePair("content", content));


		// Unfilled picture slots stay empty strings, and paths after the third in picUrls are
		// ignored. For a list of two paths, picUrl1 and picUrl2 are set and picUrl3 stays "".
		String picUrl1 = "";
		String picUrl2 = "";
		String picUrl3 = "";
		if (picUrls != null) {
			int size = picUrls.size();
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					picUrl1 = picUrls.get(i);
				} else if (i == 1) {
					picUrl2 = picUrls.get(i);
				} else if (i == 2) {
					picUrl3 = picUrls.get(i);
				}
			}

		}
		try {
			String result = SendData.uploadPic(url.toString(), picUrl1, picUrl2, picUrl3, params, context);
			if (StringUtils.isNotBlank(result)) {
				JSONObject object = new JSONObject(result);
				// optBoolean without a default yields false when success is absent.
				boolean success = object.optBoolean("success");
				if (success) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(4);
				}
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			handler.obtainMessage(4, "连接超时，请您稍候重试").sendToTarget();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			handler.obtainMessage(4, "连接超时，请您稍候重试").sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(4, "获取数据失败，请您稍候重试").sendToTarget();
		}
	}

	/**
	 * Adds the question to the user's collection and forwards the raw response unchecked as what
	 * 0, leaving its meaning to the handler; exceptions give what 4.
	 */
	public void saveCollection(String userId, String userName, String siteCode, String userType, String questionId,
			String courseId) {
		StringBuilder url = new StringBuilder();
		url.append(GlobalURL.SAVE_COLLECTION_URL).append("loginID=")
				.append(GlobalUserInfo.USERID).append("&siteCode=")
				.append(GlobalUserInfo.USERSITECODE).append("&loginToken=")
				.append(GlobalUserInfo.USERTOKEN);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("questionID", questionId));
		params.add(new BasicNameValuePair("courseID", courseId));

		WtLog.e(TAG, "questionId  "+questionId+", courseId" +courseId);
		try {
			String response = SendData.sendData(url.toString(), params, context, true);
			handler.obtainMessage(0, response).sendToTarget();

		} catch (ConnectTimeoutException e) {
			handler.obtainMessage(4, "连接超时，请您稍候重试").sendToTarget();
		} catch (SocketTimeoutException e) {
			handler.obtainMessage(4, "连接超时，请您稍候重试").sendToTarget();
		} catch (Exception e) {
			handler.obtainMessage(4, "连接失败，请您稍候重试").sendToTarget();
			e.printStackTrace();
		}
	}


	/**
	 * Removes the question from the collection and forwards the raw response unchecked as what 1,
	 * so a handler shared with saveCollection can tell removal from adding by what alone.
	 */
	public void removeCollection(String userId, String questionID, String courseId) {
		StringBuilder url = new StringBuilder();
		url.append(GlobalURL.REMOVE_COLLECTION_URL).append("loginID=")
				.append(GlobalUserInfo.USERID).append("&siteCode=")
				.append(GlobalUserInfo.USERSITECODE).append("&loginToken=")
				.append(GlobalUserInfo.USERTOKEN);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("questionID", questionID));
		try {
			String response = SendData.sendData(url.toString(), params, context, true);
			WtLog.d("QuestionUtil", response);
			handler.obtainMessage(0x01, response).sendToTarget();

		} catch (ConnectTimeoutException e) {
			handler.obtainMessage(4, "连接超时，请您稍候重试").sendToTarget();
		} catch (SocketTimeoutException e) {
			handler.obtainMessage(4, "连接超时，请您稍候重试").sendToTarget();
		} catch (Exception e) {
			handler.obtainMessage(4, "连接失败，请您稍候重试").sendToTarget();
			e.printStackTrace();
		}
	}
}

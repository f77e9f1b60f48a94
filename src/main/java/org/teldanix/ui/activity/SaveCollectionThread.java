package org.teldanix.ui.activity;

import java.io.UnsupportedEncodingException;

import org.teldanix.constant.GlobalUserInfo;

/**
 * 收藏线程
 *
 */
class SaveCollectionThread extends Thread {
	/**
	 * Adds the question to the user's collection; the "1" is sent as-is. Handler message 0 reports
	 * the result.
	 */
	final QuestionDetailActivity activity;

	SaveCollectionThread(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			activity.qusUtil.saveCollection(
					GlobalUserInfo.USERID,
					GlobalUserInfo.USERNAME, "1",
					GlobalUserInfo.USERSITECODE,
					activity.question.id,
					activity.courseId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}

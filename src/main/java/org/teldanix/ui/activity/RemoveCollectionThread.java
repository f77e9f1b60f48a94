package org.teldanix.ui.activity;

import org.teldanix.constant.GlobalUserInfo;

/**
 * 取消收藏线程
 *
 */
class RemoveCollectionThread extends Thread {
	final QuestionDetailActivity activity;

	RemoveCollectionThread(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Handler message 1 handles the response and updates the icon.
		activity.qusUtil.removeCollection(
				GlobalUserInfo.USERID,
				activity.question.id,
				GlobalUserInfo.USERSITECODE);

		System.out.println("---");
	}
}

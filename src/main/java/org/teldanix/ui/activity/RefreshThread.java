package org.teldanix.ui.activity;

/**
 * Always requests offset "0" with pageSize, sending the result to the handler.
 */
class RefreshThread extends Thread {
	final QuestionDetailActivity activity;

	RefreshThread(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.qusUtil.getAnswers("0",
				String.valueOf(activity.pageSize),
				activity.question.id, activity.courseId, "",
				activity.answerGroup);
	}
}

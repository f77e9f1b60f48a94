package org.teldanix.ui.activity;

class NextPageThread extends Thread {
	final QuestionDetailActivity activity;

	NextPageThread(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Advances curPage by the current group count before the request, for example 0 + 4 groups
		// gives offset "4".
		activity.qusUtil.getAnswers(String.valueOf(activity.curPage = activity.curPage
				+ activity.answerGroup.size()),
				String.valueOf(activity.pageSize),
				activity.question.id, activity.courseId, "",
				activity.answerGroup);
	}
}

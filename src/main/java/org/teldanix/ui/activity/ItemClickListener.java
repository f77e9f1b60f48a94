package org.teldanix.ui.activity;

import android.view.View;
import android.widget.AdapterView;

import org.teldanix.bean.GroupAnswer;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.utils.WtLog;

/**
 * 列表点击监听
 *
 */
class ItemClickListener implements AdapterView.OnItemClickListener {
	final QuestionDetailActivity activity;

	ItemClickListener(QuestionDetailActivity activity) {
		// Positions map one-to-one to answerGroup entries, matching AnswerAdapter.
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		WtLog.i("QuestionDetailActivity", "条目" + position + "被点击了");
		GroupAnswer answer = activity.answerGroup.get(position);
		// The isSelf flag is true when the tapped group belongs to the current user.
		if (GlobalUserInfo.USERID.equals(answer.userId)) {
			activity.jumpToSendAnswer(true, answer);
		} else {
			activity.jumpToSendAnswer(false, answer);
		}

	}
}

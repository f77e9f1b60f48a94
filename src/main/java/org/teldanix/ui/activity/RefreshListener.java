package org.teldanix.ui.activity;

import com.handmark.pulltorefresh.library.g;
import com.handmark.pulltorefresh.library.q;

/**
 * 下拉上拉刷新数据监听
 *
 */
class RefreshListener implements q {
	final QuestionDetailActivity activity;

	RefreshListener(QuestionDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(g refreshView) {
		// 下拉刷新
		activity.curPage = 0;
		activity.answerGroup.clear();
		activity.refresh();
	}

	@Override
	public void onPullUpToRefresh(g refreshView) {
		// 上拉时延迟结束刷新
		activity.handler.sendEmptyMessageDelayed(99, 3000);
	}
}

/*
 * Shows self-test items as rows with a title, a "start 至 end" date range and a score label. A
 * blank test result marks the test as not done; otherwise the last score is shown.
 * notifyDataSetChanged(list) swaps in a new list and refreshes in one call.
 */
package org.teldanix.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.selftest.TestItem;

/**
 * 在线作业（自测）列表：标题、做题时间，做过的显示上次得分
 */
public class AnswerListAdapter extends BaseAdapter {

	private ArrayList list;

	public AnswerListAdapter(ArrayList list) {
		this.list = list;
	}

	/**
	 * Only the reference is replaced, so later changes to the caller's list appear on the next
	 * refresh without calling this again.
	 */
	public void notifyDataSetChanged(ArrayList list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public TestItem getItem(int position) {
		return (TestItem) list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The parent's context is used because the constructor takes no Context.
			convertView = View.inflate(parent.getContext(), R.layout.item_answer_list, null);
		}
		TestItem item = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.tv_date)).setText(item.getStartDate() + " 至 " + item.getEndDate());
		TextView tvScore = (TextView) convertView.findViewById(R.id.tv_score);
		// isBlank treats null, empty and whitespace-only results as not done; the score itself is
		// never checked here.
		if (StringUtils.isBlank(item.getTestResult())) {
			tvScore.setText("未做");
		} else {
			tvScore.setText("上次得分: " + item.getScore());
		}
		return convertView;
	}
}

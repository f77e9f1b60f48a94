/*
 * Lists course chapters, showing each chapter's name and a download-state label derived from
 * downloadStatus.
 */
package org.teldanix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.LinkedList;

import org.teldanix.bean.CourseChild;

/**
 * 离线缓存的章节列表（课程详情的选择章节对话框）：章节名与下载状态 0 未下载、1 下载中、2 已下载。
 */
public class ChapterAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The list is held by reference, so its owner must call notifyDataSetChanged after changing
	 * it.
	 */
	private LinkedList<CourseChild> list;

	public ChapterAdapter(Context context, LinkedList<CourseChild> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so both text views are rewritten on every call instead of only
			// when a row is inflated.
			convertView = View.inflate(context, R.layout.item_chapter, null);
		}
		CourseChild child = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(child.courseName);
		TextView tv_status = (TextView) convertView.findViewById(R.id.tv_status);
		// Only 2 and 1 are recognized; 0 or any other value, e.g. -1, shows 未下载.
		if (child.downloadStatus == 2) {
			tv_status.setText("已下载");
		} else if (child.downloadStatus == 1) {
			tv_status.setText("下载中");
		} else {
			tv_status.setText("未下载");
		}
		return convertView;
	}
}

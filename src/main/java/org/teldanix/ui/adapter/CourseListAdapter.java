/*
 * Binds each row to the Course stored under the "course" key of a LinkedHashMap in the list,
 * showing the cover image, name, credit and study progress. setList only swaps the reference, so
 * callers must then call notifyDataSetChanged before the new rows appear.
 */
package org.teldanix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.commons.lang.StringUtils;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.utils.Course;

/**
 * 我的课程列表：封面、课程名、学分和学习进度。每行是 CourseListFragment 的一个 LinkedHashMap，
 * "course" 为 Course；setList 换成另一份列表（已缓存/全部）后需 notifyDataSetChanged。
 */
public class CourseListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList list;

	public CourseListAdapter(Context context, ArrayList list) {
		this.context = context;
		this.list = list;
	}

	public void setList(ArrayList list) {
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
			convertView = View.inflate(context, R.layout.item_course_list, null);
		}
		// Every element must be a LinkedHashMap whose "course" value is a non-null Course;
		// otherwise the cast throws, or the field reads below throw a NullPointerException.
		Course course = (Course) ((LinkedHashMap) list.get(position)).get("course");
		SmartImageView iv_cover = (SmartImageView) convertView.findViewById(R.id.iv_cover);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_credit = (TextView) convertView.findViewById(R.id.tv_credit);
		TextView tv_percent = (TextView) convertView.findViewById(R.id.tv_percent);
		ProgressBar pb_study = (ProgressBar) convertView.findViewById(R.id.pb_study);
		// A blank URL sets the placeholder directly. Otherwise the same placeholder is passed as
		// both the fallback and the loading image, so a row is never left without a cover.
		if (StringUtils.isNotBlank(course.netPic)) {
			iv_cover.setImageUrl(course.netPic, R.drawable.image_default_195_130, R.drawable.image_default_195_130);
		} else {
			iv_cover.setImageResource(R.drawable.image_default_195_130);
		}
		tv_name.setText(course.coursename);
		// A null, empty or whitespace-only credit shows 暂无.
		tv_credit.setText("学分：" + (StringUtils.isNotBlank(course.credit) ? course.credit : "暂无"));
		int percent = 0;
		try {
			// The cast truncates toward zero, so "45.8" gives 45; null or non-numeric text throws
			// and leaves percent at 0.
			percent = (int) Float.parseFloat(course.studyPercent);
		} catch (Exception e) {
			// 没有学习记录
		}
		// The value is not clamped here; ProgressBar itself limits it to the range 0 to max, while
		// the label shows the raw number.
		pb_study.setProgress(percent);
		tv_percent.setText("已学习 " + percent + "%");
		return convertView;
	}
}

/*
 * Lists sort options and gives the row at index current a different text color from the rest;
 * setCurrent moves that mark and redraws the list.
 */
package org.teldanix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.List;

/**
 * 成绩排序方式的选择列表，当前的一项标红
 */
public class SortAdapter extends BaseAdapter {

	private Context context;
	private List list;
	/**
	 * Starts at 0, so the first row is marked until setCurrent is called.
	 */
	private int current;

	public SortAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	public void setCurrent(int current) {
		this.current = current;
		// Makes the list rebind its visible rows, so both the old and the new current row get
		// their colors updated.
		notifyDataSetChanged();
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
			convertView = View.inflate(context, R.layout.item_sort, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_sort);
		tv.setText((String) list.get(position));
		tv.setTextColor(position == current ? 0xffd80001 : 0xff252525);
		return convertView;
	}
}

/*
 * Shows each string of a plan-info array as one text row in a dialog list.
 */
package org.teldanix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

/**
 * 教学计划弹窗：课程的计划信息，一项一行
 */
public class DialogListAdapter extends BaseAdapter {

	private Context context;
	private String[] items;

	public DialogListAdapter(Context context, String[] items) {
		this.context = context;
		// A null array becomes an empty one, so getCount returns 0 instead of throwing.
		this.items = items == null ? new String[0] : items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_dialog_list, null);
		}
		((TextView) convertView.findViewById(R.id.tv_content)).setText(items[position]);
		return convertView;
	}
}

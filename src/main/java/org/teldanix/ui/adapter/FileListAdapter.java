/*
 * Shows a list of strings as folder rows: each row uses the local_file_item layout with its date
 * hidden and a folder icon, and the string at that position as its name. Item ids are the
 * positions.
 */
package org.teldanix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.List;

/**
 * 选择目录时的文件夹名称列表（FileBrowser）；行号即 id
 */
public class FileListAdapter extends BaseAdapter {

	private Context context;
	private List list;

	public FileListAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup root) {
		// The date is hidden and the icon set only when a row is first inflated, so recycled rows
		// keep both and only the name is reset. Every list element must be a String or the cast
		// below fails.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.local_file_item, null);
			view.findViewById(R.id.date).setVisibility(View.GONE);
			((ImageView) view.findViewById(R.id.icon)).setImageResource(R.drawable.ft_dir);
		}
		((TextView) view.findViewById(R.id.name)).setText((String) list.get(position));
		return view;
	}
}

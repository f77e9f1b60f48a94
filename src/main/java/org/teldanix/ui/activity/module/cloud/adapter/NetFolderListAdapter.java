/*
 * Turns a list of NetFileItem entries into rows that each show the folder icon and the final name
 * segment of the item's path, for picking a cloud folder.
 */
package org.teldanix.ui.activity.module.cloud.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.io.File;
import java.util.ArrayList;

import org.teldanix.bean.NetFileItem;

/**
 * 选择上传目录时的云盘文件夹列表，每行显示文件夹图标和最后一级名称
 */
public class NetFolderListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * This is a raw list, so every element must be a NetFileItem or getView throws a
	 * ClassCastException.
	 */
	private ArrayList list;

	public NetFolderListAdapter(Context context, ArrayList list) {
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup root) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.net_file_item2, null);
			// The date view is hidden only when a row is first inflated; recycled rows from this
			// list come back already hidden.
			view.findViewById(R.id.date).setVisibility(View.GONE);
		}
		// java.io.File drops a trailing separator, so "/docs/photos" and "/docs/photos/" both
		// display "photos".
		NetFileItem item = (NetFileItem) list.get(position);
		((ImageView) view.findViewById(R.id.image)).setImageResource(R.drawable.ft_dir);
		((TextView) view.findViewById(R.id.name)).setText(new File(item.path).getName());
		return view;
	}
}

/*
 * Backs a file-browser list in which each row is a local File. Directories show an arrow and no
 * size, while regular files show their size and a checkbox whose state comes from a set of
 * selected absolute paths. getView picks the icon from isDirectory and canRead, and getSize
 * formats the byte count with the same unit ranges as DocListAdapter.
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
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.List;

public class FileListAdapter extends BaseAdapter {
	
	private Context context;
	private List list;
	/**
	 * Held by reference. A file row reads as checked when its absolute path is in this set, so the
	 * caller must refresh the adapter after changing the set.
	 */
	private HashSet set ;
	
	public FileListAdapter(Context context, List list,HashSet set) {
		this.context = context;
		this.list = list;
		this.set = set;
	}
	
	private String getSize(long length) {
		DecimalFormat decimalFormat = new DecimalFormat("######0.0");
		String size = null;
		if (length < 100) {
			size = length + "B";
		} else if (length < 1024 * 100) {
			size = decimalFormat.format(length / 1024f) + "KB";
		} else if (length < 1024 * 1024 * 1024f) {
			size = decimalFormat.format(length / (1024 * 1024f)) + "MB";
		} else {
			size = decimalFormat.format(length / (1024 * 1024 * 1024f)) + "GB";
		}
		return size;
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
		// A negative position returns no view at all, so list.get is never reached with a negative
		// index.
		if (position < 0)
        {
            return null;
        }
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.local_file_item,null);
        File f = (File) list.get(position);
        ((TextView) view.findViewById(R.id.name)).setText(f.getName());
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
        TextView tv = (TextView) view.findViewById(R.id.date);
        if (f.isDirectory()) {
        	tv.setVisibility(View.GONE);
            arrow.setImageResource(R.drawable.upload_bottom_arrow);
            // Unreadable directories and files get system-style icons, which sets them apart from
            // entries the app can read.
            if (f.canRead())
                icon.setImageResource(R.drawable.ft_dir);
            else
                icon.setImageResource(R.drawable.filetype_sys_dir);
        } else {
        	tv.setVisibility(View.VISIBLE);
        	tv.setText(getSize(f.length()));
			if (set.contains(f.getAbsolutePath()))
				arrow.setImageResource(R.drawable.checkbox_on);
			else
				arrow.setImageResource(R.drawable.checkbox_off);
            if (f.canRead())
                icon.setImageResource(R.drawable.filetype_generic);
            else
                icon.setImageResource(R.drawable.filetype_sys_file);
        }
		return view;
	}

}

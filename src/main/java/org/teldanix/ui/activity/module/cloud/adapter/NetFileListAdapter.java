/*
 * Backs a list of remote entries given as NetFileItem objects, drawing a name, a folder or type
 * icon, and for files a size and date line. A mode field decides whether each row shows a
 * checkbox: it is hidden when browsing, shown on every row when downloading or sharing, and shown
 * only on files in the delete mode. Checkbox state comes from a containsKey test on the path-keyed
 * map passed in, and setMode switches the mode and redraws.
 */
package org.teldanix.ui.activity.module.cloud.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.teldanix.bean.NetFileItem;
import org.teldanix.ui.activity.module.cloud.engine.YunUitls;

public class NetFileListAdapter extends BaseAdapter {
	
	private Context context;
	private List list;
	private HashMap map;
	private static final String TAG = "NetFileListAdapter";
	public static final int MODE_SEE = 0, MODE_DOWNLOAD = 1,
			MODE_DELETE_DIR = 2, MODE_SHARE = 3;

	/**
	 * Starts as MODE_SEE, so no checkboxes show until setMode is called.
	 */
	private int mode = MODE_SEE;

	public NetFileListAdapter(Context context, List list,HashMap map) {
		this.context = context;
		this.list = list;
		this.map = map;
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
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(int arg0, View view, ViewGroup arg2) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.net_file_item2,null);
		}
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView date = (TextView) view.findViewById(R.id.date);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		NetFileItem file = (NetFileItem) list.get(arg0);
		if (file.isDir) {
			image.setImageResource(R.drawable.ft_dir);
			date.setVisibility(View.GONE);
		} else {
			// Files get their icon, size and date text from YunUitls helpers, using the item's
			// path, size and modify fields.
			YunUitls.setImageBackground(image, file.path);
			date.setVisibility(View.VISIBLE);
			date.setText(YunUitls.getSize(file.size) + "   "+ YunUitls.getDate(file.modify));
			Log.d(TAG, file.toString());
		}
		// Only the last path segment is displayed; deleted items get a fixed suffix after it.
		File f = new File(file.path);
		if (file.deleted)
			name.setText(f.getName() + " (\ufffd\ufffd\u027e\ufffd\ufffd)");
		else
			name.setText(f.getName());

		ImageView check = (ImageView) view.findViewById(R.id.right_r);
		// INVISIBLE, unlike GONE, keeps the checkbox's space, so the row layout does not shift
		// between modes.
		if (mode == MODE_SEE)
			check.setVisibility(View.INVISIBLE);
		else if (mode == MODE_DOWNLOAD) {
			check.setVisibility(View.VISIBLE);
			if (map.containsKey(file.path))
				check.setImageResource(R.drawable.checkbox_on);
			else
				check.setImageResource(R.drawable.checkbox_off);
		} else if (mode == MODE_DELETE_DIR) {
			if (file.isDir) {
				check.setVisibility(View.INVISIBLE);
			} else {
				check.setVisibility(View.VISIBLE);
				if (map.containsKey(file.path))
					check.setImageResource(R.drawable.checkbox_on);
				else
					check.setImageResource(R.drawable.checkbox_off);
			}
		} else if (mode == MODE_SHARE) {
			check.setVisibility(View.VISIBLE);
			if (map.containsKey(file.path))
				check.setImageResource(R.drawable.checkbox_on);
			else
				check.setImageResource(R.drawable.checkbox_off);
		}
		return view;
	}
	
	public void setMode(int mode) {
		this.mode = mode;
		this.notifyDataSetChanged();
	}

}

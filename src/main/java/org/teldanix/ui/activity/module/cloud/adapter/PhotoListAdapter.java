/*
 * Fills album-folder rows with the folder name and the picture count followed by 张. When mode is
 * 1, each row also shows a checkbox icon that reflects the item's selected flag; otherwise the
 * checkbox is hidden.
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

import java.util.List;

import org.teldanix.bean.PhotoDirItem;

/**
 * 相册文件夹列表：名称和图片张数；mode 为 1（选择备份相册）时行尾显示是否选中
 */
public class PhotoListAdapter extends BaseAdapter {

	private Context context;
	private List list;
	/**
	 * mode is fixed at construction; any value other than 1 means the checkbox is not shown.
	 */
	private int mode;

	public PhotoListAdapter(Context context, List list, int mode) {
		this.context = context;
		this.list = list;
		this.mode = mode;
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
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.photo_list_item, null);
		}
		PhotoDirItem item = (PhotoDirItem) list.get(position);
		((TextView) view.findViewById(R.id.name)).setText(item.f.getName());
		((TextView) view.findViewById(R.id.num)).setText(item.num + "张");
		ImageView choose = (ImageView) view.findViewById(R.id.choose);
		// Both branches set visibility explicitly, so a row never relies on the layout default or
		// on a recycled row's earlier state.
		if (mode == 1) {
			choose.setVisibility(View.VISIBLE);
			choose.setImageResource(item.selected ? R.drawable.checkbox_on : R.drawable.checkbox_off);
		} else {
			choose.setVisibility(View.GONE);
		}
		return view;
	}
}

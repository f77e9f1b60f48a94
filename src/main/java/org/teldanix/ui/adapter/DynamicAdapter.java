/*
 * Shows a list of DynamicMsg items, one row per entry, with a photo loaded by URL and the message
 * title.
 */
package org.teldanix.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;

import org.teldanix.bean.msg.DynamicMsg;
import org.teldanix.constant.GlobalParams;
import org.teldanix.framwork.loopj.image.SmartImageView;

/**
 * 动态列表适配器
 * 
 */
public class DynamicAdapter extends BaseAdapter {

	/**
	 * Stored as passed; getCount and getView index it directly, so changes show only after
	 * notifyDataSetChanged.
	 */
	private ArrayList list;
	
	public DynamicAdapter(ArrayList list) {
		super();
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position - 1);
	}
	
	public long getItemId(int position) {
		return position;
	}

	
	
	/**
	 * Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when a row
	 * is first inflated with GlobalParams.application as context.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if(convertView == null) {
			view = View.inflate(GlobalParams.application, R.layout.item_dynamic_list, null);
			holder = new ViewHolder();
			holder.iv_head = (SmartImageView) view.findViewById(R.id.iv_head);
			holder.tv_title = (TextView) view.findViewById(R.id.title);
			holder.iv_noti = (ImageView) view.findViewById(R.id.iv_noti);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		
		// Every entry must be a DynamicMsg or the cast throws ClassCastException.
		DynamicMsg msg = (DynamicMsg) list.get(position);
		holder.iv_head.setImageUrl(msg.getPhoto());
		holder.tv_title.setText(msg.getMsgTitle());
		
		return view;
	}
	
	
	static class ViewHolder {
		SmartImageView iv_head;
		TextView tv_title;
		ImageView iv_noti;
	}
}

/*
 * Binds a list of MessageInfo objects to rows that show a date, a title, an unread marker and a
 * pinned marker, and update swaps in a new list and redraws.
 */
package org.teldanix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;

import org.teldanix.bean.MessageInfo;
import org.teldanix.constant.GlobalParams;

/**
 * 消息列表适配器
 */
public class MessageListAdapter extends BaseAdapter
{
	private ArrayList msg;
	private Context context;
	private String msgType ;

	public MessageListAdapter(Context context, ArrayList msg, String msgType)
	{
		this.context = context;
		this.msg = msg;
		this.msgType = msgType;
	}

	@Override
	public int getCount()
	{
		return msg.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Only fresh rows are inflated; if the context passed in is null, the application context
		// from GlobalParams is stored and used from then on.
		if(convertView== null){
			if (context==null) {
				context = GlobalParams.application;
			}
			convertView = View.inflate(context, R.layout.message_list_item, null);
		}
		// Views are looked up again on every call because no holder is cached.
		TextView date = (TextView)convertView.findViewById(R.id.date);
		TextView title = (TextView)convertView.findViewById(R.id.title);
		ImageView ivNew = (ImageView)convertView.findViewById(R.id.iv_new);
		ImageView zhiding = (ImageView)convertView.findViewById(R.id.tv_zhiding);
		MessageInfo messageInfo = (MessageInfo)msg.get(position);

		date.setVisibility(View.VISIBLE);
		date.setText(messageInfo.date);
		title.setText(messageInfo.title);

		// INVISIBLE keeps the unread marker's space, so titles stay aligned whether a message is
		// read or not.
		if (messageInfo.isRead) {
			ivNew.setVisibility(View.INVISIBLE);
		}else{
			ivNew.setVisibility(View.VISIBLE);
		}

		// Only a msgTop of exactly "1" shows the pinned icon; null or any other value hides it.
		if("1".equals(messageInfo.msgTop))
		{
			zhiding.setVisibility(View.VISIBLE);
		}else{
			zhiding.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void update(ArrayList msg)
	{
		// Stores the passed list itself, so later changes to it show on the next redraw.
		this.msg = msg;
		this.notifyDataSetChanged();

	}


}

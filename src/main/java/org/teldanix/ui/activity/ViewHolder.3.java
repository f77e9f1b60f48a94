package org.teldanix.ui.activity;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.teldanix.framwork.loopj.image.SmartImageView;

/**
 * Caches row views for a recycled convertView so getView skips findViewById.
 */
class ViewHolder {
	ListView lv_comment;
	SmartImageView iv_content1;
	SmartImageView iv_content2;
	SmartImageView iv_content3;
	TextView tv_content;
	TextView tv_day;
	TextView tv_month;
	TextView tv_nick;
	LinearLayout ll_pic;

	ViewHolder() {
	}
}

package org.teldanix.ui.activity;

import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds the views of one chat row; fields ending in 2 belong to the right-hand bubble, the ll_head
 * fields to the question header shown only on the first row.
 */
class ViewHolder {
	final MyAnswerAdapter adapter;
	/** 左边控件 */
	ImageView ivHead;
	TextView tv_chatcontent;
	RelativeLayout rl_left;
	ImageView iv_content;
	
	ImageView ivHead2;
	RelativeLayout rl_right;
	ProgressBar smallbar;
	ImageView iv_content2;
	RelativeLayout rl_wv;
	WebView wv_content2;
	TextView tv_chatcontent2;
	TextView tv_sendtime2;
	TextView tv_sendtime;
	
	/** 失败时图标 */
	ImageView iv_fail;
	
	LinearLayout ll_head;
	ImageView ll_head_iv_img1;
	ImageView ll_head_iv_img2;
	ImageView ll_head_iv_img3;
	TextView ll_head_tv_text;
	
	/**
	 * Keeps the adapter reference; the holder is built fresh for every row.
	 */
	ViewHolder(MyAnswerAdapter adapter) {
		this.adapter = adapter;
	}
	
	
}

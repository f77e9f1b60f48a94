/*
 * Holds the child views of one dynamic row together with the list adapter that created it.
 * CommentClickListener reads lv_comment from it to find where the comment dialog should appear.
 */
package org.teldanix.ui.fragment;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.teldanix.ui.view.PopTextView;

class ViewHolder {

    final FriendDongtaiFragment.MyListAdapter adapter;

    ViewHolder(FriendDongtaiFragment.MyListAdapter myListAdapter) {
        adapter = myListAdapter;
    }

    ImageView iv_content1;
    ImageView iv_content2;
    ImageView iv_content3;
    ImageView iv_head;
    LinearLayout ll_comments;
    LinearLayout ll_pic;
    LinearLayout ll_review;
    LinearLayout lv_comment;
    PopTextView tv_content;
    TextView tv_del;
    TextView tv_nick;
    TextView tv_time;
}

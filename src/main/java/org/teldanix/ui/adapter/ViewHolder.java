package org.teldanix.ui.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.teldanix.framwork.loopj.image.SmartImageView;

/**
 * Holds one row's views so recycled rows skip findViewById. The adapter reference is set at
 * creation and not read here.
 */
class ViewHolder
{

    final FriendAdapter adapter;

    ViewHolder(FriendAdapter friendAdapter)
    {
        adapter = friendAdapter;
    }
    SmartImageView iv_head;
    TextView tv_nick;
    ImageView iv_attention;
    TextView tv_attention;
    TextView tv_same_prof;
    TextView tv_same_center;
    TextView tv_same_level;
    TextView tv_same_grade;
    LinearLayout ll_guanzhu;
}

package org.teldanix.ui.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.teldanix.framwork.loopj.image.SmartImageView;

/**
 * Caches the row views looked up once in QuestionAdapter.getView, so a recycled row needs no
 * further findViewById calls.
 */
class ViewHolder{
    final QuestionAdapter adapter;
    ImageView iv_teacher;
    TextView tv_title;
    SmartImageView iv_content1;
    SmartImageView iv_content2;
    SmartImageView iv_content3;

    SmartImageView iv_head;
    LinearLayout ll_pic;
    TextView tv_nick;
    TextView tv_time;
    TextView tv_answer_count;
    TextView tv_desc;
    ViewHolder(QuestionAdapter adapter){
        this.adapter = adapter;
    }
}

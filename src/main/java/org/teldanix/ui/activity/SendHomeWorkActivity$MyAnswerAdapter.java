package org.teldanix.ui.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.MyAnswer;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.framwork.loopj.image.WebImageSmall;
import org.teldanix.utils.DateUtil;

/**
 * List adapter for the homework chat. Rows read directly from the owning activity's myAnswers, so
 * that list must change only on the UI thread, followed by notifyDataSetChanged.
 */
class SendHomeWorkActivity$MyAnswerAdapter extends BaseAdapter {

    final SendHomeWorkActivity this$0;
    Context context;

    public SendHomeWorkActivity$MyAnswerAdapter(SendHomeWorkActivity activity, Context context) {
        super();
        this$0 = activity;
        this.context = context;
    }

    @Override
    public int getCount() {
        return this$0.myAnswers.size();
    }

    @Override
    public Object getItem(int position) {
        return this$0.myAnswers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each row shows either the left or the right half of one layout. Because views are recycled,
     * every branch must set visibility for each widget it uses, or values from an earlier row
     * carry over.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SendHomeWorkActivity$MyAnswerAdapter$ViewHolder holder;
        MyAnswer answer = (MyAnswer) this$0.myAnswers.get(position);
        boolean isLeft = answer.isLeft;
        // The holder is created only when the view is inflated and is read back from the tag on
        // reuse, so findViewById runs once per inflated view.
        if (convertView == null) {
            holder = new SendHomeWorkActivity$MyAnswerAdapter$ViewHolder(this);
            convertView = View.inflate(this.context, R.layout.chatting_item_msg_all, null);
            holder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.tv_chatcontent2 = (TextView) convertView.findViewById(R.id.tv_chatcontent2);
            holder.ivHead = (SmartImageView) convertView.findViewById(R.id.iv_userhead);
            holder.ivHead2 = (SmartImageView) convertView.findViewById(R.id.iv_userhead2);
            holder.rl_left = (RelativeLayout) convertView.findViewById(R.id.rl_left);
            holder.rl_right = (RelativeLayout) convertView.findViewById(R.id.rl_right);
            holder.smallbar = (ProgressBar) convertView.findViewById(R.id.smallbar);
            holder.iv_content = (SmartImageView) convertView.findViewById(R.id.iv_content);
            holder.iv_content2 = (SmartImageView) convertView.findViewById(R.id.iv_content2);
            holder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
            holder.tv_sendtime2 = (TextView) convertView.findViewById(R.id.tv_sendtime2);
            holder.iv_fail = (ImageView) convertView.findViewById(R.id.iv_fail);
            convertView.setTag(holder);
        } else {
            holder = (SendHomeWorkActivity$MyAnswerAdapter$ViewHolder) convertView.getTag();
        }

        if (isLeft) {
            holder.rl_left.setVisibility(View.VISIBLE);
            holder.rl_right.setVisibility(View.GONE);
            // The left side uses the "/learning" path and the right side uses "/workspace". Only
            // site[0] of the login is ever used.
            holder.ivHead.setImageUrl(GloableParameters.login.site[0].JGURL + "/learning" + answer.userPic);
            String lastTime;
            String time = answer.time;
            // The first row has no predecessor, so an empty string stands in for the previous
            // time. When StringUtils.isNotBlank rejects it, lastDate stays null and the timestamp is always shown.
            if (position - 1 >= 0) {
                lastTime = ((MyAnswer) this$0.myAnswers.get(position - 1)).time;
            } else {
                lastTime = "";
            }
            Date lastDate = null;
            if (StringUtils.isNotBlank(lastTime))
                lastDate = DateUtil.parse(lastTime, DateUtil.FORMAT_FULL);
            Date date = DateUtil.parse(time, DateUtil.FORMAT_FULL);
            if (lastDate != null) {
                // Left rows hide the timestamp when a.a accepts the pair, while right rows use
                // isInTenMinute. The two sides apply different grouping tests.
                if (DateUtils.isSameDay(date, lastDate)) {
                    holder.tv_sendtime.setVisibility(View.GONE);
                } else {
                    String dateString = DateUtil.format(date, DateUtil.FORMAT_NOS);
                    holder.tv_sendtime.setVisibility(View.VISIBLE);
                    holder.tv_sendtime.setText(dateString);
                }
            } else {
                String dateString = DateUtil.format(date, DateUtil.FORMAT_NOS);
                holder.tv_sendtime.setVisibility(View.VISIBLE);
                holder.tv_sendtime.setText(dateString);
            }

            if (answer.isText) {
                holder.iv_content.setVisibility(View.GONE);
                holder.tv_chatcontent.setVisibility(View.VISIBLE);
                try {
                    // Text is stored URL-encoded. If decoding fails, the TextView keeps whatever
                    // text the recycled view held before.
                    String content = URLDecoder.decode(answer.content, "UTF-8");
                    holder.tv_chatcontent.setText(content);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                holder.tv_chatcontent.setVisibility(View.GONE);
                holder.iv_content.setVisibility(View.VISIBLE);
                holder.iv_content.setImageUrl(answer.answerPic);
                holder.iv_content.setOnClickListener(new SendHomeWorkActivity$MyAnswerAdapter$1(this, answer));
            }
        } else {
            holder.rl_left.setVisibility(View.GONE);
            holder.rl_right.setVisibility(View.VISIBLE);
            // Local answers hold a device path, so the head image and picture are used as-is.
            // Remote answers are prefixed with the site URL, or are loaded through WebImageSmall.
            if (answer.isLocal) {
                holder.ivHead2.setImageUrl(answer.userPic);
            } else {
                holder.ivHead2.setImageUrl(GloableParameters.login.site[0].JGURL + "/workspace" + answer.userPic);
            }

            String time = answer.time;
            String lastTime;
            // A right row that follows a left row always shows its timestamp, even if the two
            // times are close together.
            boolean lastTag = position - 1 >= 0 && ((MyAnswer) this$0.myAnswers.get(position - 1)).isLeft;
            Date date = DateUtil.parse(time, DateUtil.FORMAT_FULL);
            if (lastTag) {
                String dateString = DateUtil.format(date, DateUtil.FORMAT_NOS);
                holder.tv_sendtime2.setVisibility(View.VISIBLE);
                holder.tv_sendtime2.setText(dateString);
            } else {
                if (position - 1 >= 0) {
                    lastTime = ((MyAnswer) this$0.myAnswers.get(position - 1)).time;
                } else {
                    lastTime = "";
                }
                Date lastDate = null;
                if (StringUtils.isNotBlank(lastTime))
                    lastDate = DateUtil.parse(lastTime, DateUtil.FORMAT_FULL);

                if (lastDate != null) {
                    if (DateUtil.isInTenMinute(date, lastDate)) {
                        holder.tv_sendtime2.setVisibility(View.GONE);
                    } else {
                        String dateString = DateUtil.format(date, DateUtil.FORMAT_NOS);
                        holder.tv_sendtime2.setVisibility(View.VISIBLE);
                        holder.tv_sendtime2.setText(dateString);
                    }
                } else {
                    String dateString = DateUtil.format(date, DateUtil.FORMAT_NOS);
                    holder.tv_sendtime2.setVisibility(View.VISIBLE);
                    holder.tv_sendtime2.setText(dateString);
                }
            }

            if (answer.isText) {
                holder.iv_content2.setVisibility(View.GONE);
                holder.tv_chatcontent2.setVisibility(View.VISIBLE);
                try {
                    String content = URLDecoder.decode(answer.content, "UTF-8");
                    holder.tv_chatcontent2.setText(content);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                holder.tv_chatcontent2.setVisibility(View.GONE);
                holder.iv_content2.setVisibility(View.VISIBLE);

                if (answer.isLocal) {
                    try {
                        // If reading the local bitmap fails, the exception is only logged, and the
                        // ImageView may still show a recycled bitmap.
                        Bitmap bit = this$0.getBitmap(answer.answerPic);
                        holder.iv_content2.setImageBitmap(bit);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    WebImageSmall wis = new WebImageSmall(answer.answerPic);
                    holder.iv_content2.setImage(wis);
                }

                holder.iv_content2.setOnClickListener(new SendHomeWorkActivity$MyAnswerAdapter$2(this, answer));
            }

            // uploadStatus: 0 means sent (no indicators), 1 means uploading (spinner), and 2 means
            // failed (retry icon). Any other value leaves both indicators as the recycled view had
            // them.
            switch (answer.uploadStatus) {

                case 0:
                    holder.smallbar.setVisibility(View.GONE);
                    holder.iv_fail.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.smallbar.setVisibility(View.VISIBLE);
                    holder.iv_fail.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.smallbar.setVisibility(View.GONE);
                    holder.iv_fail.setVisibility(View.VISIBLE);
                    break;
            }

            holder.iv_fail.setOnClickListener(new SendHomeWorkActivity$MyAnswerAdapter$3(this));

        }

        return convertView;
    }

    /**
     * Records the upload state for one row and redraws the list. position must be a valid index
     * into myAnswers.
     */
    public void setUploading(int position, int status) {
        ((MyAnswer) this$0.myAnswers.get(position)).uploadStatus = status;
        notifyDataSetChanged();
    }
}

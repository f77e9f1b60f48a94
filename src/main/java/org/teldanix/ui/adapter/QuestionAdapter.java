/*
 * Binds a list of Question objects to item_question rows, reusing each inflated row through a
 * ViewHolder kept in the view's tag. getView fills in the nickname, the title, and a body preview
 * whose img tags are first stripped by filterHtml. It also shows a relative publish time and a
 * reply count, and wires the three thumbnail views to open ImagePagerActivity at indices 0, 1 and
 * 2. When the context field is null it is replaced with the application context at inflate time.
 * That same context later loads the placeholder drawable and starts the image pager.
 */
package org.teldanix.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.Question;
import org.teldanix.constant.GlobalParams;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.ui.activity.ImagePagerActivity;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.RelativeDateFormat;
import org.teldanix.utils.WtLog;

/**
 * Description : 问答页面适配器
 */
public class QuestionAdapter extends BaseAdapter {
    /**
     * Set by the constructor and replaced with GlobalParams.application on first inflate if null.
     * The image getters and click listeners read it when they run, not when they are created.
     */
    Context context;
    /**
     * Raw list; getView casts each element to Question, so it must hold only Question instances.
     */
    private ArrayList questions;

    public QuestionAdapter(Context context, ArrayList questions){
        this.context = context;
        this.questions = questions;
    
    }
    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(this);
            if(context==null){
                context = GlobalParams.application;
            }
            convertView = View.inflate(context, R.layout.item_question, null);
            holder.iv_content1 = (SmartImageView) convertView
                    .findViewById(R.id.iv_content1);
            holder.iv_content2 = (SmartImageView) convertView
                    .findViewById(R.id.iv_content2);
            holder.iv_content3 = (SmartImageView) convertView
                    .findViewById(R.id.iv_content3);
            holder.iv_head = (SmartImageView) convertView
                    .findViewById(R.id.iv_head);
            holder.ll_pic = (LinearLayout) convertView
                    .findViewById(R.id.ll_pic);
            holder.tv_nick = (TextView) convertView
                    .findViewById(R.id.tv_nick);
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.tv_answer_count = (TextView) convertView
                    .findViewById(R.id.tv_answer_count);
            holder.tv_desc = (TextView) convertView
                    .findViewById(R.id.tv_desc);

            holder.tv_title = (TextView) convertView
                    .findViewById(R.id.tv_question);

            holder.iv_teacher = (ImageView)convertView
                    .findViewById(R.id.iv_teacher);

            // Storing the holder in the tag is what lets the else branch skip findViewById on
            // recycled rows.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Question question = (Question) questions.get(postion);
        // Calling equals on the literal means a null type simply hides the teacher badge.
        if ("teacher".equals(question.type)) {
            holder.iv_teacher.setVisibility(View.VISIBLE);
        } else {
            holder.iv_teacher
                    .setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(question.userPic)
                && question.userPic.startsWith("http://")) {
            holder.iv_head
                    .setImageUrl(question.userPic);
        }
        holder.tv_nick.setText(question.submituserName);
        holder.tv_title.setText(question.title);
        // After filterHtml, only img tags its pattern cannot match remain in the preview text.
        String spannedText = filterHtml(question.body);
        if ( StringUtils.isNotBlank(spannedText)) {
            // The pattern needs whitespace after "img", so a bare "<img>" survives filtering and
            // takes the else branch. Both branches render with the same image getter. The else
            // branch also logs the result and does not touch the view's visibility.
            if (!spannedText.contains("<img")){
                holder.tv_desc.setVisibility(View.VISIBLE);
                // Html.fromHtml calls the getter for each remaining image, so every image becomes
                // the img_ico drawable. setBounds gives it its intrinsic size, since the span
                // draws the drawable within its bounds.
                Spanned spanned = Html.fromHtml(spannedText,
                        new Html.ImageGetter() {

                            @Override
                            public Drawable getDrawable(String source) {
                                Drawable drawable = context.getResources().getDrawable(R.drawable.img_ico);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                return drawable;
                            }
                        },
                        null);
                holder.tv_desc.setText(spanned);
            }else {
                Spanned spanned = Html.fromHtml(spannedText,
                        new Html.ImageGetter() {

                            @Override
                            public Drawable getDrawable(String source) {
                                Drawable drawable = context.getResources().getDrawable(R.drawable.img_ico);
                                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                                return drawable;
                            }
                        },
                        null);
                WtLog.d("zk", "spanned = " + spanned);
                holder.tv_desc.setText(spanned);
            }
        } else {
            // A null result from filterHtml or an all-whitespace one hides the description
            // entirely.
            holder.tv_desc.setVisibility(View.GONE);
        }
        // The raw publishDate string is parsed with DateUtil.FORMAT_FULL_US and then turned into
        // relative text by RelativeDateFormat.
        Date publishDate = DateUtil.parse(question.publishDate, DateUtil.FORMAT_FULL_US);
        String time = RelativeDateFormat.format(publishDate);
        holder.tv_time.setText(time);
        // For example, "5" shows as "5回复", while a null or blank replyCount shows "0回复".
        if (StringUtils.isNotBlank(question.replyCount)) {
            holder.tv_answer_count.setText(question.replyCount + "回复");
        } else
            holder.tv_answer_count.setText("0回复");

        // 显示图片的配置
        holder.ll_pic.setVisibility(View.GONE);

        // Thumbnails are configured only when the body is not blank. Image counts of 1, 2 or 3
        // hide that many thumbnails, and larger counts change none. The strip itself is set to
        // GONE on every path here.
        if (StringUtils.isNotBlank(question.body)) {
            if (question.images != null && question.images.size() > 0) {
                 holder.ll_pic.setVisibility(View.GONE);
                if (question.images.size() == 1) {
                    holder.iv_content1.setVisibility(View.GONE);
                } else if (question.images.size() == 2) {
                    holder.iv_content1.setVisibility(View.GONE);
                    holder.iv_content2.setVisibility(View.GONE);
                } else if (question.images.size() == 3) {
                    holder.iv_content1.setVisibility(View.GONE);
                    holder.iv_content2.setVisibility(View.GONE);
                    holder.iv_content3.setVisibility(View.GONE);
                }
            } else {
                holder.ll_pic.setVisibility(View.GONE);
            }
            // 1
            holder.iv_content1
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    context,
                                    ImagePagerActivity.class);
                            intent.putExtra("isLocal", false);
                            intent.putExtra("images",
                                    question.originalUrls);
                            if (question.images != null) {
                                if (question.images.size() == 1) {
                                    intent.putExtra("scaleImages",
                                            question.smallScaleUrls);
                                } else {
                                    intent.putExtra("scaleImages",
                                            question.smallSquareUrls);
                                }
                            }
                            intent.putExtra("image_index", 0);
                            context.startActivity(intent);
                        }
                    });
            // 2
            holder.iv_content2
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    context,
                                    ImagePagerActivity.class);
                            intent.putExtra("isLocal", false);
                            intent.putExtra("images",
                                    question.originalUrls);
                            intent.putExtra("scaleImages",
                                    question.smallSquareUrls);
                            intent.putExtra("image_index", 1);
                            context.startActivity(intent);
                        }
                    });
            // 3
            holder.iv_content3
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(
                                    context,
                                    ImagePagerActivity.class);
                            intent.putExtra("isLocal", false);
                            intent.putExtra("images",
                                    question.originalUrls);
                            intent.putExtra("scaleImages",
                                    question.smallSquareUrls);
                            intent.putExtra("image_index", 2);
                            context.startActivity(intent);
                        }
                    });
        }
        return convertView;
    }

    /**
     * Matches "<", optional whitespace, "img", at least one whitespace character, then everything
     * up to the first ">". A closing ">" is therefore required.
     */
    private static final String regxpForImgTag = "<\\s*img\\s+([^>]*)\\s*>";

    /**
     * Each match is replaced with an empty string by the find/appendReplacement loop, and
     * appendTail keeps the text after the last match. For example, "a<img src=\"x.png\">b" becomes
     * "ab".
     */
    public static String filterHtml(String str) {
        Pattern pattern = Pattern.compile(regxpForImgTag);
        Matcher matcher = pattern.matcher(str);

        StringBuffer sb = new StringBuffer();
        boolean result = matcher.find();
        while (result) {
            matcher.appendReplacement(sb, "");
            result = matcher.find();
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Holds the child views found once per inflated row, so recycled rows can be rebound without
     * new lookups.
     */
    static class ViewHolder{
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
}

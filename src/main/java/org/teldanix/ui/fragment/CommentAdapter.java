/*
 * Fills the comment list under one dynamic. Each row shows "name回复target:content" for a reply or
 * "name:content" otherwise, in a PopTextView. The name parts are spans that open user pages, and a
 * tap on the whole text goes to ReviewClickListener. The dynamic's id and its index p are kept so
 * those listeners can tell the fragment which dynamic a reply belongs to.
 */
package org.teldanix.ui.fragment;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;

import org.teldanix.bean.Review;
import org.teldanix.ui.view.PopTextView;
import org.teldanix.utils.TextUtil;

public class CommentAdapter extends BaseAdapter {
    final FriendDongtaiFragment.MyListAdapter adapter;

    /**
     * arraylist must hold Review objects, since getView casts each item, and p is the dynamic's
     * index in the fragment's list.
     */
    public CommentAdapter(FriendDongtaiFragment.MyListAdapter myListAdapter, Context context, ArrayList arraylist, String dynamicId, int p) {
        adapter = myListAdapter;
        this.context = context;
        reviews = arraylist;
        this.dynamicId = dynamicId;
        this.p = p;
    }

    public int getCount() {
        return reviews.size();
    }

    public Object getItem(int position) {
        return reviews.get(position);
    }

    public long getItemId(int position) {
        return (long)position;
    }

    /**
     * A recycled row (cv non-null) is reused, but its text, spans and listener are all rebuilt, so
     * nothing from the previous Review remains.
     */
    public View getView(int position, View cv, ViewGroup viewGroup) {
        View view;
        if(cv == null)
               view = View.inflate(context, R.layout.item_comment, null);
        else
            view = cv;
        Review review = (Review)reviews.get(position);
        // tv_content is a shared field overwritten on every bind, so it points at the row bound
        // last; ReviewClickListener reads it to place its dialog.
        tv_content = (PopTextView)view.findViewById(R.id.tv_content);
        tv_content.setReply(false);
        //回复评论的昵称
        SpannableString span = new SpannableString(review.comUserName);
        ReviewerNameSpan reviewSpan = new ReviewerNameSpan(this, review);
        // EXCLUSIVE_EXCLUSIVE keeps the text appended afterwards from falling inside the clickable
        // name span.
        span.setSpan(reviewSpan,0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_content.setText(span);
        String text = review.comUserName;
        //如果是回复，显示被回复人名
        if(review.atFriend!=null) {
            tv_content.append("回复");
            SpannableString bespan = new SpannableString(review.atFriend.userName+":");
            bespan.setSpan(new AtFriendNameSpan(this, review), 0, bespan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_content.append(bespan);
            text+="回复"+review.atFriend.userName+":";
        }else{
            tv_content.append(":");
            text+=":";
        }
        tv_content.append(TextUtil.getSpan(review.comContent, context));
        // Without LinkMovementMethod the ClickableSpans would receive no taps and the names would
        // not open user pages.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        //点击评论
        tv_content.setOnClickListener(new ReviewClickListener(this, review));
            return view;
        }

    private Context context;
    private ArrayList reviews;
    String dynamicId;
    PopTextView tv_content;
    int p;
}

package org.teldanix.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.Dynamic;
import org.teldanix.bean.Friend;
import org.teldanix.bean.Review;
import org.teldanix.constant.GlobalUserInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.view.PopTextView;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.DensityUtil;
import org.teldanix.utils.RelativeDateFormat;
import org.teldanix.utils.WtLog;

/**
 * List adapter for the friend feed; it reads the fragment's dynamics list directly, so item count
 * and contents always follow that list as it stands when the list view asks.
 */
class FriendDongtaiFragment$MyListAdapter extends BaseAdapter {
    private Context context;
    private DisplayImageOptions headerOption;
    private DisplayImageOptions phOption;
    final FriendDongtaiFragment this$0;

    public FriendDongtaiFragment$MyListAdapter(FriendDongtaiFragment fragment, Context context1) {
        this$0 = fragment;
        context = context1;
        // Two image option sets differ only in placeholder: headerOption backs avatars with
        // image1, phOption backs post pictures with head_image_bg, and both cache in memory and on
        // disk.
        headerOption = (new DisplayImageOptions.Builder()).showImageForEmptyUri(R.drawable.image1).showImageOnLoading(R.drawable.image1).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.image1).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).resetViewBeforeLoading(false).considerExifParams(false).cacheInMemory(true).cacheOnDisk(true).handler(new Handler()).build();
        phOption = (new DisplayImageOptions.Builder()).showImageForEmptyUri(R.drawable.head_image_bg).showImageOnLoading(R.drawable.head_image_bg).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.head_image_bg).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).resetViewBeforeLoading(false).considerExifParams(false).cacheInMemory(true).cacheOnDisk(true).handler(new Handler()).build();
    }

    /**
     * Sets the fragment's refresh flag and returns the height it currently holds; the layout
     * listener registered here runs later, so the value returned is whatever was stored before
     * this call.
     */
    private int setLineHight(View view) {
        this$0.flagRefresh = true;
        view.measure(0, 0);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new FriendDongtaiFragment$MyListAdapter$10(this, view));
        return this$0.height;
    }

    public int getCount() {
        return this$0.dynamics.size();
    }

    public Object getItem(int i) {
        return this$0.dynamics.get(i);
    }

    public long getItemId(int i) {
        return (long)i;
    }

    /**
     * Rows are recycled, so every visible field, listener and visibility is set again on each
     * call; anything set only on the first-inflate branch stays with the recycled view.
     */
    public View getView(final int position, View view, final ViewGroup parent)
    {
        FriendDongtaiFragment$MyListAdapter$ViewHolder viewholder;
        if (view == null)
        {
            viewholder = new FriendDongtaiFragment$MyListAdapter$ViewHolder(this);
            // A null context here would make inflation fail, so it falls back to the hosting
            // activity and logs the case.
            if (context == null)
            {
                context = this$0.getActivity();
                WtLog.e("FriendDongtaiFragment", "\u53D1\u73B0\u5728\u8FD9\u91CC\u4F1A\u53D1\u751F\u7A7A\u6307\u9488\u5F02\u5E38,\u6982\u7387\u6781\u4F4E!");
            }
            view = View.inflate(context, R.layout.item_dongtai_friend, null);
            viewholder.iv_content1 = (ImageView)view.findViewById(R.id.iv_content1);
            viewholder.iv_content2 = (ImageView)view.findViewById(R.id.iv_content2);
            viewholder.iv_content3 = (ImageView)view.findViewById(R.id.iv_content3);
            viewholder.iv_head = (ImageView)view.findViewById(R.id.iv_head);
            viewholder.ll_pic = (LinearLayout)view.findViewById(R.id.ll_pic);
            viewholder.ll_review = (LinearLayout)view.findViewById(R.id.ll_review);
            viewholder.ll_comments = (LinearLayout)view.findViewById(R.id.ll_comments);
            viewholder.lv_comment = (LinearLayout)view.findViewById(R.id.lv_comment);
            viewholder.tv_content = (PopTextView)view.findViewById(R.id.tv_content);
            viewholder.tv_content.setReply(true);
            viewholder.tv_nick = (TextView)view.findViewById(R.id.tv_nick);
            viewholder.tv_time = (TextView)view.findViewById(R.id.tv_time);
            viewholder.tv_del = (TextView)view.findViewById(R.id.tv_del);
            // Hidden once at inflation; recycled rows keep this state since the flag is not
            // checked again later.
            if (!GloableParameters.dynamic_reply)
            {
                viewholder.ll_review.setVisibility(8);
            }
            view.setTag(viewholder);
        } else
        {
            viewholder = (FriendDongtaiFragment$MyListAdapter$ViewHolder)view.getTag();
        }
        Dynamic dynamic = (Dynamic)this$0.dynamics.get(position);
        if (StringUtils.isBlank(dynamic.userPic))
        {
            viewholder.iv_head.setImageResource(R.drawable.image1);
        } else
        if (GlobalUserInfo.USERID.equals(dynamic.userId))
        {
            ImageLoader.getInstance().displayImage(GlobalUserInfo.USERPHOTO, viewholder.iv_head, headerOption, null);
        } else
        {
            ImageLoader.getInstance().displayImage(dynamic.userPic, viewholder.iv_head, headerOption, null);
        }
        if (dynamic.isCanDel)
        {
            viewholder.tv_del.setVisibility(0);
        } else
        {
            viewholder.tv_del.setVisibility(8);
        }
        viewholder.tv_del.setOnClickListener(new FriendDongtaiFragment$MyListAdapter$1(this, dynamic));
        // Cleared first because recycled rows would otherwise keep appending to the previous
        // post's text.
        viewholder.tv_content.setText("");
        ArrayList atFriends = dynamic.atFriends;
        for (int k = 0; k < atFriends.size(); k++)
        {
            String userName = ((Friend)atFriends.get(k)).userName;
            String friendId = ((Friend)atFriends.get(k)).id;
            SpannableString atText = new SpannableString((new StringBuilder("@")).append(userName).toString());
            // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not join the
            // clickable mention.
            atText.setSpan(new FriendDongtaiFragment$MyListAdapter$2(this, friendId, userName), 0, atText.length(), 33);
            viewholder.tv_content.append(atText);
        }

        viewholder.tv_content.append(Html.fromHtml(dynamic.content, new FriendDongtaiFragment$MyListAdapter$3(this), null));
        // Without LinkMovementMethod the clickable spans added above would not react to taps.
        viewholder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        viewholder.tv_nick.setText(dynamic.nick);
        viewholder.iv_head.setOnClickListener(new FriendDongtaiFragment$MyListAdapter$4(this, dynamic));
        viewholder.tv_nick.setOnClickListener(new FriendDongtaiFragment$MyListAdapter$5(this, dynamic));
        viewholder.ll_review.setOnClickListener(new FriendDongtaiFragment$MyListAdapter$6(this, position, viewholder));
        String time = dynamic.time;
        // If the stored time cannot be parsed, the raw string is shown unchanged rather than
        // leaving the field empty.
        try
        {
            time = RelativeDateFormat.format(DateUtil.parse(time, DateUtil.FORMAT_LONG));
            viewholder.tv_time.setText(time);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            viewholder.tv_time.setText(dynamic.time);
        }
        // Any count above two takes the three-image branch and reads only the first three entries;
        // smallScaleUrls must hold at least as many entries as the branch reads.
        if (dynamic.images != null && dynamic.images.size() > 0)
        {
            viewholder.ll_pic.setVisibility(0);
            if (dynamic.images.size() == 1)
            {
                android.widget.LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams)viewholder.iv_content1.getLayoutParams();
                // -2 is WRAP_CONTENT, so a single picture keeps its own size instead of the fixed
                // 70dp square used for two or three.
                layoutparams.width = -2;
                layoutparams.height = -2;
                viewholder.iv_content1.setLayoutParams(layoutparams);
                viewholder.iv_content1.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                // Local posts decode their files directly; an IOException leaves the recycled view
                // showing whatever image it had before.
                if (dynamic.isLocal)
                {
                    try
                    {
                        viewholder.iv_content1.setImageBitmap(this$0.getBitmap(dynamic.smallScaleUrls[0]));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    ImageLoader.getInstance().displayImage(dynamic.smallScaleUrls[0], viewholder.iv_content1, phOption, null);
                }
                viewholder.iv_content2.setVisibility(8);
                viewholder.iv_content3.setVisibility(8);
            } else
            if (dynamic.images.size() == 2)
            {
                // Fixed 70dp square with weight 0, so the pictures do not stretch across the row.
                android.widget.LinearLayout.LayoutParams twoImageParams = new android.widget.LinearLayout.LayoutParams(DensityUtil.dip2px(this$0.getActivity(), 70F), DensityUtil.dip2px(this$0.getActivity(), 70F), 0.0F);
                viewholder.iv_content1.setLayoutParams(twoImageParams);
                viewholder.iv_content1.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                viewholder.iv_content2.setVisibility(0);
                if (dynamic.isLocal)
                {
                    try
                    {
                        viewholder.iv_content1.setImageBitmap(this$0.getBitmap(dynamic.smallScaleUrls[0]));
                        viewholder.iv_content2.setImageBitmap(this$0.getBitmap(dynamic.smallScaleUrls[1]));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    ImageLoader.getInstance().displayImage(dynamic.smallScaleUrls[0], viewholder.iv_content1, phOption, null);
                    ImageLoader.getInstance().displayImage(dynamic.smallScaleUrls[1], viewholder.iv_content2, phOption, null);
                }
                viewholder.iv_content3.setVisibility(8);
            } else
            {
                android.widget.LinearLayout.LayoutParams threeImageParams = new android.widget.LinearLayout.LayoutParams(DensityUtil.dip2px(this$0.getActivity(), 70F), DensityUtil.dip2px(this$0.getActivity(), 70F), 0.0F);
                viewholder.iv_content2.setVisibility(0);
                viewholder.iv_content3.setVisibility(0);
                viewholder.iv_content1.setLayoutParams(threeImageParams);
                viewholder.iv_content1.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                if (dynamic.isLocal)
                {
                    try
                    {
                        viewholder.iv_content1.setImageBitmap(this$0.getBitmap(dynamic.smallScaleUrls[0]));
                        viewholder.iv_content2.setImageBitmap(this$0.getBitmap(dynamic.smallScaleUrls[1]));
                        viewholder.iv_content3.setImageBitmap(this$0.getBitmap(dynamic.smallScaleUrls[2]));
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    ImageLoader.getInstance().displayImage(dynamic.smallScaleUrls[0], viewholder.iv_content1, phOption, null);
                    ImageLoader.getInstance().displayImage(dynamic.smallScaleUrls[1], viewholder.iv_content2, phOption, null);
                    ImageLoader.getInstance().displayImage(dynamic.smallScaleUrls[2], viewholder.iv_content3, phOption, null);
                }
            }
        } else
        {
            viewholder.ll_pic.setVisibility(8);
        }
        viewholder.iv_content1.setOnClickListener(new FriendDongtaiFragment$MyListAdapter$7(this, dynamic));
        viewholder.iv_content2.setOnClickListener(new FriendDongtaiFragment$MyListAdapter$8(this, dynamic));
        viewholder.iv_content3.setOnClickListener(new FriendDongtaiFragment$MyListAdapter$9(this, dynamic));
        if (dynamic.reviews != null && dynamic.reviews.size() > 0)
        {
            viewholder.ll_comments.setVisibility(0);
            // Comment views are rebuilt from scratch each bind; without clearing, a recycled row
            // would show the previous post's comments too.
            if (viewholder.lv_comment.getChildCount() > 0)
            {
                viewholder.lv_comment.removeAllViews();
            }
            Iterator iterator = dynamic.reviews.iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                Review review = (Review)iterator.next();
                viewholder.lv_comment.addView(this$0.getCommentView(review, position, dynamic.id));
            } while (true);
        } else
        {
            viewholder.ll_comments.setVisibility(8);
        }
        return view;
    }

    /**
     * Gives a nested list the sum of its rows' unconstrained heights plus dividers between them,
     * e.g. three 40px rows with 2px dividers give 124px, then scrolls to the last row.
     */
    public void setListViewHeightBasedOnChildren(ListView listview)
    {
        FriendDongtaiFragment$MyListAdapter$CommentAdapter commentadapter = (FriendDongtaiFragment$MyListAdapter$CommentAdapter)listview.getAdapter();
        if (commentadapter != null)
        {
            int i = 0;
            for (int j = 0; j < commentadapter.getCount(); j++)
            {
                View view = commentadapter.getView(j, null, listview);
                view.measure(android.view.View.MeasureSpec.makeMeasureSpec(0, 0), android.view.View.MeasureSpec.makeMeasureSpec(0, 0));
                i += view.getMeasuredHeight();
            }

            android.widget.LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams)listview.getLayoutParams();
            layoutparams.height = i + listview.getDividerHeight() * (commentadapter.getCount() - 1);
            listview.setLayoutParams(layoutparams);
            listview.setSelection(-1 + commentadapter.getCount());
        }
    }

}

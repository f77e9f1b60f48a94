/*
 * Shows a feed of friends' posts in a pull-to-refresh list, backed by a per-user local cache, and
 * lets the user comment, reply, delete, and open images or profiles. Network calls run on plain
 * threads, and their results come back as numbered messages to the static MyHandler, which changes
 * the dynamics list and calls setAdapter on the main thread. parseDynamic appends server items to
 * dynamics and mirrors them into DynamicDao. setAdapter then stores the last item's time in
 * refTime, which the next pull-up request sends as its paging cursor. MyListAdapter binds each
 * Dynamic into a row with pictures, @-mention spans and a comment block built by getCommentView.
 * The comment and delete dialogs share the fragment fields et_comment, comIndex and delDialog.
 */
package org.teldanix.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;
import com.jalnorio.drawable.DrawableIds;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.Dynamic;
import org.teldanix.bean.Friend;
import org.teldanix.bean.Review;
import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.DynamicDao;
import org.teldanix.ui.activity.FindFriendActivity;
import org.teldanix.ui.activity.HomePageActivity;
import org.teldanix.ui.activity.ImagePagerActivity;
import org.teldanix.ui.activity.MyAttentionActivity;
import org.teldanix.ui.activity.MyFansActivity;
import org.teldanix.ui.activity.SendDynamicActivity;
import org.teldanix.ui.view.AnimationWindow;
import org.teldanix.ui.view.CommentDialog;
import org.teldanix.ui.view.MeasureTextView;
import org.teldanix.ui.view.MyListPopupWindow;
import org.teldanix.ui.view.PopTextView;
import org.teldanix.ui.view.BaseDialog;
import org.teldanix.utils.DensityUtil;
import org.teldanix.utils.FindFriend;
import org.teldanix.utils.PictureUtils;
import org.teldanix.utils.SendData;
import org.teldanix.utils.TextUtil;
import org.teldanix.jalnorio.log.JalnorioLog;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewTreeObserver;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.view.emoji.FaceConversionUtil;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.NoLineClickSpan;
import org.teldanix.utils.NoLineClickSpanBlue;
import org.teldanix.utils.RelativeDateFormat;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;

/**
 * @ClassName: FriendDongtaiFragment
 * @Description: 好友动态
 */
public class FriendDongtaiFragment extends Fragment implements
        OnClickListener {
    /**
     * Page name passed to the analytics start and end calls in onResume and onPause.
     */
    private static final String TAG = "FriendDongtaiFragment";
    private View view;
    private RelativeLayout rl_title;
    private ImageButton back;
    private TextView tv_find;
    private ImageView iv_edit;
    private ImageView iv_menu;
    private LinearLayout ll_menu;
    /**
     * Pull-to-refresh wrapper. lv is its inner ListView, taken from getRefreshableView in
     * onCreateView.
     */
    PullToRefreshListView lv_dt;
    ListView lv;
    /**
     * Raw list of Dynamic that the adapter reads by position. It is changed from MyHandler and
     * onActivityResult, both on the main thread, and each change is followed by setAdapter or
     * notifyDataSetChanged.
     */
    ArrayList dynamics = new ArrayList();
    private ScaleAnimation sa1, sa2;
    ProgressBar bar;
    private TextView tv_none;
    LinearLayout ll_none;
    private ImageView iv_none;
    private TextView tv_write;
    /**
     * Filled by FindFriend.getMyAttention with the followed accounts. Its size picks the
     * empty-state art in setFrAdapter and what tv_write does in onClick.
     */
    ArrayList friends = new ArrayList();
    FindFriend fr;
    private ImageView iv_none1;
    private Button bt_sub;
    EditText et_comment;
    CommentDialog dialog;
    boolean flagRefresh = true;
    /**
     * True only until the first setAdapter call, which then schedules message 12 to scroll to the
     * top and show the refresh state. refresh clears it so its own result does not schedule that
     * again.
     */
    boolean needUpdate = true;
    /**
     * True while loading from the newest item (refresh) and false for a next-page load. Message 0
     * reads it to decide whether to clear dynamics and whether an empty result shows the
     * end-of-list toast.
     */
    boolean isUp = true;
    FriendDongtaiFragment.MyListAdapter adapter;
    /**
     * Static so that background threads and FindFriend can post to it. onCreateView assigns a new
     * MyHandler each time it inflates the view.
     */
    public static Handler handler;
    /**
     * Time of the last loaded dynamic, set by setAdapter. An empty string asks the server for the
     * newest page.
     */
    String refTime = "";
    /**
     * Cache for the logged-in user. onCreateView replaces it when GlobalUserInfo.USERID no longer
     * matches dao.getName().
     */
    DynamicDao dao;
    /**
     * Index in dynamics of the post being replied to. A comment row click sets it, and
     * commentSucess appends the new Review to the post at that index.
     */
    int comIndex = -1;
    /**
     * Static flag that the reply-name span clears so the comment row's click listener does not
     * also open a dialog for the same touch.
     */
    public static boolean canShow = true;
    int height = 0;
    AnimationWindow menu_window;
    /**
     * True while the menu popup is showing. The popup's dismiss listener resets it, and the inline
     * menu items act only while it is true.
     */
    boolean isShow = false;

    /**
     * Parses the "list" array, appends each item to dynamics and writes it to the per-user cache,
     * inserting new ids and updating known ones. A missing "list" key throws JSONException, which
     * the caller reports as a parse failure. An item without "comments" is treated as having an
     * empty comments array.
     */
    final void parseDynamic(String str) throws JSONException {
        JSONArray array = new JSONObject(str).getJSONArray("list");
        int len = array.length();
        for (int i = 0; i < len; i++) {
            JSONObject json = array.optJSONObject(i);
            Dynamic dy = new Dynamic();
            dy.id = json.optString("dynamicID");
            dy.content = json.optString("content");
            dy.userPic = json.optString("photo");
            dy.nick = json.optString("name");
            dy.userId = json.optString("loginID");
            dy.time = json.optString("publishDate");
            dy.isCanDel = json.optBoolean("isCanDel");
            JSONArray comArray = json.optJSONArray("comments");
            // Items without comments still go through initComments and are cached as "[]", so
            // cached and fresh items look the same.
            if (comArray == null)
                comArray = new JSONArray();
            dy.initComments(comArray);
            dy.comments = comArray.toString();
            // Pictures and @-friends are optional. Their JSON is kept as strings for the cache and
            // also expanded into lists for display.
            if (json.has("imgArray")) {
                JSONArray imgArray = json.getJSONArray("imgArray");
                dy.imgArray = imgArray.toString();
                dy.initImageArray(imgArray);
            }
            
            if (json.has("toFriends")) {
                JSONArray friendArray = json.optJSONArray("toFriends");
                dy.toFriends = friendArray.toString();
                dy.initAtFriend(friendArray);
            }

            dynamics.add(dy);
            // Upsert by id, so reloading the same page replaces cached copies instead of
            // duplicating them.
            if (dao.isDynamicExist(dy.id))
                dao.updateDynamic(dy.id, dy);
            else
                dao.insertDynamic(dy);
            // Runs after every item, so the cache is trimmed to the ids in dynamics so far. On a
            // next-page load dynamics still holds the earlier pages, so those stay cached.
            delUnUseDynamic();
        }

    }

    private CharSequence getHtml(String str, final MeasureTextView view) {
        bqCount = 0;
        CharSequence sequence = Html.fromHtml(str, new ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                source = source.substring(0, source.indexOf("."));
                if (getResourceId(source) == 0)
                    return null;
                bqCount++;
                Drawable d = getResources().getDrawable(
                        getResourceId(source));
                d.setBounds(0, 0, 70, 70);
                return d;
            }
        }, null);
        view.setBqCount(bqCount);
        return sequence;
    }

    // 删除已删除的动态
    private void delUnUseDynamic() {
        // Each cached row is checked against the in-memory list by a linear scan, so the cost is
        // cache size times list size.
        ArrayList<Dynamic> db = getDynamicFromDb();
        for (Dynamic dy : db) {
            if (!isDynamicExist(dy.id)) {
                if (null != dao) {
                    dao.delDynamic(dy.id);
                }
            }
        }
    }

    /**
     * Compares with id.equals, so the id passed in must not be null. Returns false for an empty
     * list.
     */
    private boolean isDynamicExist(String id) {
        for (Dynamic dy : (ArrayList<Dynamic>) dynamics) {
            if (id.equals(dy.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty list instead of throwing when the DAO read fails, so callers can always
     * call size() on the result.
     */
    final ArrayList getDynamicFromDb() {
        ArrayList data = new ArrayList();
        try {
            data = dao.getDynamics();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Static nested adapter that reaches the fragment's list, dialogs and helpers through the
     * fragment field.
     */
    static class MyListAdapter extends BaseAdapter {
        private Context context;
        private DisplayImageOptions headerOption;
        private DisplayImageOptions phOption;
        final FriendDongtaiFragment fragment;

        /**
         * The context may be null if the fragment is detached. getView then falls back to
         * fragment.getActivity().
         */
        public MyListAdapter(FriendDongtaiFragment fragment, Context context1) {
            this.fragment = fragment;
            context = context1;
            // Used for the author avatar (iv_head), with image1 shown for an empty URI, while
            // loading and on failure. It caches in memory and on disk, with power-of-two
            // downsampling.
            headerOption = (new DisplayImageOptions.Builder()).showImageForEmptyUri(R.drawable.image1).showImageOnLoading(R.drawable.image1).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.image1).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).resetViewBeforeLoading(false).considerExifParams(false).cacheInMemory(true).cacheOnDisk(true).handler(new Handler()).build();
            // Used for the post pictures, with head_image_bg as the placeholder. Otherwise it uses
            // the same caching and sampling as the avatar options.
            phOption = (new DisplayImageOptions.Builder()).showImageForEmptyUri(R.drawable.head_image_bg).showImageOnLoading(R.drawable.head_image_bg).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.head_image_bg).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer()).resetViewBeforeLoading(false).considerExifParams(false).cacheInMemory(true).cacheOnDisk(true).handler(new Handler()).build();
        }

        private int setLineHight(final View view) {
            fragment.flagRefresh = true;
            view.measure(0, 0);
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if (fragment.flagRefresh) {
                        fragment.height = view.getMeasuredHeight();
                        fragment.flagRefresh = false;
                    }
                }
            });
            return fragment.height;
        }

        /**
         * Reads the fragment's current list on every call, so replacing fragment.dynamics (for
         * example with getDynamicFromDb) only needs notifyDataSetChanged.
         */
        public int getCount() {
            return fragment.dynamics.size();
        }

        public Object getItem(int i) {
            return fragment.dynamics.get(i);
        }

        /**
         * The row id is simply the position. The list has no stable ids across reloads.
         */
        public long getItemId(int i) {
            return (long)i;
        }

        public View getView(final int position, View view, final ViewGroup parent)
        {
            ViewHolder viewholder;
            // Views are inflated once and recycled. The ViewHolder keeps the child lookups, so
            // every bind below must reset every field it may have changed for an earlier post.
            if (view == null)
            {
                viewholder = new ViewHolder(this);
                if (context == null)
                {
                    context = fragment.getActivity();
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
                // The reply entry is hidden at inflation time only, so changing
                // GloableParameters.dynamic_reply affects only rows inflated afterwards.
                if (!GloableParameters.dynamic_reply)
                {
                    viewholder.ll_review.setVisibility(View.GONE);
                }
                view.setTag(viewholder);
            } else
            {
                viewholder = (ViewHolder)view.getTag();
            }
            final Dynamic dynamic = (Dynamic)fragment.dynamics.get(position);
            // Shows the placeholder when no photo is set. For the user's own posts it shows
            // GlobalUserInfo.USERPHOTO instead of the URL stored with the post, so a newly changed
            // photo appears at once.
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
            // The server's isCanDel flag alone decides whether the delete link is shown.
            if (dynamic.isCanDel)
            {
                viewholder.tv_del.setVisibility(View.VISIBLE);
            } else
            {
                viewholder.tv_del.setVisibility(View.GONE);
            }
            viewholder.tv_del.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Type "0" marks a post deletion. Comment deletion passes "1" from
                    // getCommentView.
                    fragment.showDelDmDialog(dynamic.userId, dynamic.id, "0");
                }
            });
            // Cleared first because the text is built by appending and the view may hold a
            // previous post.
            viewholder.tv_content.setText("");
            ArrayList atFriends = dynamic.atFriends;
            for (int k = 0; k < atFriends.size(); k++)
            {
                final String userName = ((Friend)atFriends.get(k)).userName;
                final String friendId = ((Friend)atFriends.get(k)).id;
                // Each mention becomes a blue clickable "@name" that opens that user's
                // HomePageActivity. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                SpannableString atText = new SpannableString((new StringBuilder("@")).append(userName).toString());
                atText.setSpan(new NoLineClickSpanBlue() {
                    public void onClick(View v) {
                        Intent intent = new Intent(fragment.getActivity(), HomePageActivity.class);
                        intent.putExtra("userId", friendId);
                        intent.putExtra("nick", userName);
                        fragment.startActivity(intent);
                    }
                }, 0, atText.length(), 33);
                viewholder.tv_content.append(atText);
            }

            viewholder.tv_content.append(Html.fromHtml(dynamic.content, new Html.ImageGetter() {
                public Drawable getDrawable(String source) {
                    // Takes the name between the last slash and ".gif", for example
                    // "x/y/smile.gif" gives "smile", and looks it up with getResourceId. Returning
                    // null leaves Html to draw its default placeholder, and the emoji is shown at
                    // a third of its intrinsic size.
                    String name = source.substring(1 + source.lastIndexOf("/"), source.lastIndexOf(".gif"));
                    if (fragment.getResourceId(name) == 0)
                        return null;
                    Drawable drawable = fragment.getResources().getDrawable(fragment.getResourceId(name));
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 3, drawable.getIntrinsicHeight() / 3);
                    return drawable;
                }
            }, null));
            // Without LinkMovementMethod the mention and name spans would not receive clicks.
            viewholder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            viewholder.tv_nick.setText(dynamic.nick);
            viewholder.iv_head.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    fragment.jump2Homepage(dynamic);
                }
            });
            viewholder.tv_nick.setOnClickListener(new JumpHomepageClickListener(this, dynamic));
            viewholder.ll_review.setOnClickListener(new CommentClickListener(this, position, viewholder));
            String time = dynamic.time;
            try
            {
                // Shows a relative time computed from the FORMAT_LONG timestamp. If parsing fails,
                // the raw server string is shown instead.
                time = RelativeDateFormat.format(DateUtil.parse(time, DateUtil.FORMAT_LONG));
                viewholder.tv_time.setText(time);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                viewholder.tv_time.setText(dynamic.time);
            }
            // The layout depends on the picture count: 1, 2, or 3 or more. Pictures past the third
            // are not shown in the row but are still passed to the image pager.
            if (dynamic.images != null && dynamic.images.size() > 0)
            {
                viewholder.ll_pic.setVisibility(View.VISIBLE);
                if (dynamic.images.size() == 1)
                {
                    android.widget.LinearLayout.LayoutParams layoutparams = (android.widget.LinearLayout.LayoutParams)viewholder.iv_content1.getLayoutParams();
                    // -2 is LayoutParams.WRAP_CONTENT, so a single picture keeps its natural size.
                    // The two- and three-picture branches set fixed 70dp squares instead.
                    layoutparams.width = -2;
                    layoutparams.height = -2;
                    viewholder.iv_content1.setLayoutParams(layoutparams);
                    viewholder.iv_content1.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                    // isLocal posts, such as one just sent, are decoded from file paths on the UI
                    // thread through getBitmap. Server posts load asynchronously through
                    // ImageLoader.
                    if (dynamic.isLocal)
                    {
                        try
                        {
                            viewholder.iv_content1.setImageBitmap(fragment.getBitmap(dynamic.smallScaleUrls[0]));
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    } else
                    {
                        ImageLoader.getInstance().displayImage(dynamic.smallScaleUrls[0], viewholder.iv_content1, phOption, null);
                    }
                    viewholder.iv_content2.setVisibility(View.GONE);
                    viewholder.iv_content3.setVisibility(View.GONE);
                } else
                if (dynamic.images.size() == 2)
                {
                    android.widget.LinearLayout.LayoutParams twoImageParams = new android.widget.LinearLayout.LayoutParams(DensityUtil.dip2px(fragment.getActivity(), 70F), DensityUtil.dip2px(fragment.getActivity(), 70F), 0.0F);
                    viewholder.iv_content1.setLayoutParams(twoImageParams);
                    viewholder.iv_content1.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                    viewholder.iv_content2.setVisibility(View.VISIBLE);
                    if (dynamic.isLocal)
                    {
                        try
                        {
                            viewholder.iv_content1.setImageBitmap(fragment.getBitmap(dynamic.smallScaleUrls[0]));
                            viewholder.iv_content2.setImageBitmap(fragment.getBitmap(dynamic.smallScaleUrls[1]));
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
                    viewholder.iv_content3.setVisibility(View.GONE);
                } else
                {
                    android.widget.LinearLayout.LayoutParams threeImageParams = new android.widget.LinearLayout.LayoutParams(DensityUtil.dip2px(fragment.getActivity(), 70F), DensityUtil.dip2px(fragment.getActivity(), 70F), 0.0F);
                    // Both extra views are made visible here because a recycled row may have
                    // hidden them for a shorter post.
                    viewholder.iv_content2.setVisibility(View.VISIBLE);
                    viewholder.iv_content3.setVisibility(View.VISIBLE);
                    viewholder.iv_content1.setLayoutParams(threeImageParams);
                    viewholder.iv_content1.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
                    if (dynamic.isLocal)
                    {
                        try
                        {
                            viewholder.iv_content1.setImageBitmap(fragment.getBitmap(dynamic.smallScaleUrls[0]));
                            viewholder.iv_content2.setImageBitmap(fragment.getBitmap(dynamic.smallScaleUrls[1]));
                            viewholder.iv_content3.setImageBitmap(fragment.getBitmap(dynamic.smallScaleUrls[2]));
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
                viewholder.ll_pic.setVisibility(View.GONE);
            }
            // The three picture listeners are always bound, even when the picture block is hidden,
            // and each is tied to this row's Dynamic.
            viewholder.iv_content1.setOnClickListener(new FirstImageClickListener(this, dynamic));
            viewholder.iv_content2.setOnClickListener(new SecondImageClickListener(this, dynamic));
            viewholder.iv_content3.setOnClickListener(new ThirdImageClickListener(this, dynamic));
            if (dynamic.reviews != null && dynamic.reviews.size() > 0)
            {
                viewholder.ll_comments.setVisibility(View.VISIBLE);
                // Old comment views are removed before rebuilding because the LinearLayout is
                // reused across posts.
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
                    // Each Review gets its own inflated view carrying the row position and post
                    // id, which are used by reply and delete.
                    viewholder.lv_comment.addView(fragment.getCommentView(review, position, dynamic.id));
                } while (true);
            } else
            {
                viewholder.ll_comments.setVisibility(View.GONE);
            }
            return view;
        }

        public void setListViewHeightBasedOnChildren(ListView listview)
        {
            CommentAdapter commentadapter = (CommentAdapter)listview.getAdapter();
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

    /**
     * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment alive.
     * Messages that arrive after it is collected are dropped.
     */
    static class MyHandler extends Handler
    {
      private WeakReference<FriendDongtaiFragment> mActivity;

      MyHandler(FriendDongtaiFragment fragment)
      {
        this.mActivity = new WeakReference<FriendDongtaiFragment>(fragment);
      }

      public void handleMessage(Message message)
      {
        FriendDongtaiFragment fragment = (FriendDongtaiFragment)this.mActivity.get();
        if (fragment == null)
          return;
        super.handleMessage(message);
        Log.d("what:", "msg what:" + message.what);
        // Any exception in a case, including a rethrown parse error, is only logged, so one bad
        // message cannot crash the UI thread.
        try
        {
          switch (message.what)
          {
          case 0:
          {
            fragment.bar.setVisibility(View.GONE);
            String result = (String)message.obj;
            // A blank result does nothing further: no adapter update and no refresh completion,
            // only the progress bar is hidden.
            if (StringUtils.isNotBlank(result))
            {
              if (!"[]".equals(result))
              {
                // Clearing here, on the main thread, keeps the adapter from seeing a list emptied
                // by the worker thread.
                if (fragment.isUp)
                  fragment.dynamics.clear();
                try
                {
                  fragment.parseDynamic(result);
                }
                catch (Exception parseException)
                {
                  fragment.setAdapter();
                  throw parseException;
                }
              }
              else
              {
                // "[]" means no more items. On a next-page load the end-of-list toast is shown,
                // and the list is reloaded from the cache in either case.
                if (!fragment.isUp)
                  WtToast.show(fragment.getActivity(), "已经到底啦:)");
                if (fragment.dao != null)
                  fragment.dynamics = fragment.getDynamicFromDb();
              }
              fragment.setAdapter();
            }
            break;
          }
          case 4:
            // Network failure from getDynamics. obj holds the timeout or failure text, and
            // setAdapter still runs so the pull indicator stops.
            fragment.bar.setVisibility(View.GONE);
            fragment.lv_dt.onRefreshComplete();
            WtToast.show(fragment.getActivity(), message.obj.toString());
            fragment.setAdapter();
            break;
          case 7:
            WtToast.show(fragment.getActivity(), "评论成功");
            // A comment was accepted. obj is the Review built in commentDynamic, added to the post
            // at comIndex.
            fragment.commentSucess((Review)message.obj);
            break;
          case 8:
            WtToast.show(fragment.getActivity(), "评论失败，请您重新提交..");
            break;
          case 11:
            // Posted 100 ms after the comment dialog opens, so the keyboard toggles after the
            // dialog is on screen.
            fragment.toggleSoftInput();
            break;
          case 12:
            // Scrolls to the top and shows a pull-from-start refresh. lv is null before
            // onCreateView has run.
            if (fragment.lv != null)
            {
              fragment.lv.setSelection(0);
              fragment.lv_dt.setCurrentMode(Mode.PULL_FROM_START);
              fragment.lv_dt.setRefreshing(true);
            }
            break;
          case 17:
            if ((fragment.delDialog != null) && (fragment.delDialog.isShowing()))
              fragment.delDialog.dismiss();
            WtToast.show(fragment.getActivity(), "删除失败");
            break;
          case 18:
          {
            // obj is the deleted post id. Only the first match is removed, and the loop breaks at
            // once because removing through the list while iterating it would make the next
            // iterator call throw.
            String dynamicId = (String)message.obj;
            WtToast.show(fragment.getActivity(), "删除动态成功");
            Iterator dynamicIterator = fragment.dynamics.iterator();
            while (dynamicIterator.hasNext())
            {
              Dynamic dynamic = (Dynamic)dynamicIterator.next();
              if (dynamic.id.equals(dynamicId))
              {
                fragment.dynamics.remove(dynamic);
                if (fragment.dao != null)
                  fragment.dao.delDynamic(dynamic.id);
                fragment.setAdapter();
                break;
              }
            }
            break;
          }
          case 19:
          {
            // obj is the comment id. The inner loop breaks right after removing the review, for
            // the same iterator reason. The outer loop keeps going through the other posts.
            if ((fragment.delDialog != null) && (fragment.delDialog.isShowing()))
              fragment.delDialog.dismiss();
            String comId = (String)message.obj;
            WtToast.show(fragment.getActivity(), "删除评论成功");
            Iterator dynamicIterator = fragment.dynamics.iterator();
            while (dynamicIterator.hasNext())
            {
              Dynamic dynamic = (Dynamic)dynamicIterator.next();
              Iterator reviewIterator = dynamic.reviews.iterator();
              while (reviewIterator.hasNext())
              {
                Review review = (Review)reviewIterator.next();
                if (comId.equals(review.comId))
                {
                  dynamic.reviews.remove(review);
                  fragment.adapter.notifyDataSetChanged();
                  if (fragment.dao != null)
                    fragment.dao.delComment(dynamic.id, comId);
                  break;
                }
              }
            }
            break;
          }
          case 20:
            // Both friend-list replies show the empty view and let setFrAdapter choose its art
            // from the size of friends.
            fragment.bar.setVisibility(View.GONE);
            fragment.ll_none.setVisibility(View.VISIBLE);
            fragment.setFrAdapter();
            break;
          case 24:
            fragment.bar.setVisibility(View.GONE);
            fragment.ll_none.setVisibility(View.VISIBLE);
            fragment.setFrAdapter();
            break;
          default:
            break;
          }
        }
        catch (Exception exception)
        {
          exception.printStackTrace();
        }
      }
    }
    /**
     * Sends a comment on a background thread. The outcome arrives as message 7 or 8.
     */
    final void commentDy(final String id, final String content,
            final String loginId, final String userName,final boolean atFriend) {
        new Thread() {

            @Override
            public void run() {
                commentDynamic(id, content, loginId, userName,atFriend);
            }
        }.start();
    }

    final void commentDynamic(String id, String content, String loginId,
            String userName,boolean atFriend) {
        // Identity and token go in the query string. The post id, text and optional mention go in
        // the form body.
        StringBuilder sb = new StringBuilder(GlobalURL.COMMENT_DYNAMIC_URL)
                .append("loginID=").append(GlobalUserInfo.USERID)
                .append("&").append("siteCode=")
                .append(GlobalUserInfo.USERSITECODE).append("&")
                .append("loginToken=").append(GlobalUserInfo.USERTOKEN);
        List nvps = new ArrayList();
        nvps.add(new BasicNameValuePair("dynamicID", id));
        nvps.add(new BasicNameValuePair("commentContent", content));
        try {
            // The mention is sent as {"toFriends":[{"loginID":...,"userName":...}]} and added to
            // the request only when atFriend is true.
            JSONObject json =new JSONObject ();
            JSONArray array=new JSONArray();
            JSONObject human=new JSONObject();
            human.put("loginID", loginId);
            human.put("userName", userName);
            array.put(human);
            json.put("toFriends", array);
            if(atFriend&&StringUtils.isNotBlank(array.toString())){
            	nvps.add(new BasicNameValuePair("toFriends",json.toString()));
            }
            String str = SendData.sendData(sb.toString(), nvps, GlobalParams.application, true);
            if (StringUtils.isNotBlank(str)) {
                JSONObject jt = new JSONObject(str);
                // A reply without "success" or "commentID" throws here, is caught below and
                // reported as message 8.
                boolean success = jt.getBoolean("success");
                String comId = jt.getString("commentID");
                if (success) {

                    Review rw = new Review();
                    rw.comId = comId;
                    rw.comContent = content;
                    rw.comUserName = GlobalUserInfo.USERNAME;
                    rw.comUserId = GlobalUserInfo.USERID;
                    rw.comUserPic = GlobalUserInfo.USERPHOTO;
                    // A comment the user just wrote is marked deletable, like the server's "1"
                    // flag, so the row offers delete at once.
                    rw.isCanDel = "1";
                    Friend friend=new Friend();
                    friend.id = loginId;
                    friend.userName = userName;
                    // The reply prefix is only attached when replying to someone other than the
                    // current user.
                    if(!friend.id.equals(GlobalUserInfo.USERID)){
	                    if(atFriend)
	                    	rw.atFriend=friend;
                    }
                    handler.obtainMessage(7, rw).sendToTarget();
                } else {
                    handler.sendEmptyMessage(8);
                }
            } else {
                handler.sendEmptyMessage(8);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(8);
            return;
        }
    }

    final void refresh() {
        new Thread() {

            @Override
            public void run() {
                // The cursor and direction are reset before the request so the result replaces the
                // list from the newest item.
                refTime = "";
                isUp = true;
                needUpdate = false;
                getDynamics(GlobalUserInfo.USERID, 7, refTime);
            }

        }.start();
    }

    /**
     * Fetches moreSize items older than time. The raw response string is handed to message 0 for
     * parsing on the main thread.
     */
    final void getDynamics(String loginId, int moreSize, String time) {
        StringBuilder sb = new StringBuilder();
        sb.append(GlobalURL.GET_DYNAMIC_URL).append("loginID=").append(loginId)
                .append("&siteCode=").append(GlobalUserInfo.USERSITECODE)
                .append("&loginToken=").append(GlobalUserInfo.USERTOKEN)
                .append("&moreSize=").append(moreSize)
                .append("&time=").append(time);
        // Spaces in the time cursor are encoded as %20 so the URL stays valid.
        String url = sb.toString().replaceAll(" ", "%20");
        try {
            String str = SendData.sendData(url, null, getActivity(), false);
            // A pull-down load (isUp) replaces the list: message 0 clears it on the main thread,
            // where the new rows are added.
            handler.obtainMessage(0, str).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            // Timeouts and other failures get different toast texts, and both go through message
            // 4.
            if (e instanceof ConnectTimeoutException
                    || e instanceof SocketTimeoutException) {
                handler.obtainMessage(4, "连接超时，请您稍候重试").sendToTarget();
            } else {
                handler.obtainMessage(4, "连接失败，请您稍候重试").sendToTarget();
            }
        }
    }

    /**
     * Decodes a local image through PictureUtils with 800 and then 200, then rotates it by the
     * file's recorded orientation so photos appear upright.
     */
    final Bitmap getBitmap(String newPath) throws IOException {
        Bitmap bmpResult = compressImage(newPath);
        return PictureUtils.rotateBitmap(bmpResult,
                PictureUtils.getImageOrientation(newPath));
    }

    private Bitmap compressImage(String newPath) throws IOException {
        Bitmap bmp = PictureUtils.compressImage(newPath, 800);
        return PictureUtils.imageZoom(bmp, 200);
    }

    private void getMyAttention() {
        // FindFriend is created lazily with the shared handler and reused by delDynamic.
        if (fr == null)
            fr = new FindFriend(getActivity(), handler);
        new Thread() {

            @Override
            public void run() {
                // Loads the current user's followed accounts, 20 entries from offset 0, into
                // friends; the reply is message 20, or 24 on failure.
                fr.getMyAttention(GloableParameters.login.id, 0, 20, friends);
            }

        }.start();
    }

    /**
     * Builds one comment line as "name:" or "name回复target:" followed by the content, with
     * clickable names. Row clicks open delete for the user's own comments and reply for others'.
     */
    final View getCommentView(final Review review, final int position, final String dynamicId) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll_comment = (LinearLayout) inflater.inflate(
                R.layout.item_comment, null);
        final PopTextView tv_content = (PopTextView) ll_comment
                .findViewById(R.id.tv_content);
        // A touch that hits no name span is left to the row, whose listener replies or deletes.
        tv_content.setReply(true);
        SpannableString str = new SpannableString(review.comUserName);
        // Opens the commenter's profile and closes any open comment or delete dialog so they do
        // not remain over the new screen.
        str.setSpan(new NoLineClickSpan() {

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), HomePageActivity.class);
                intent.putExtra("userId", review.comUserId);
                intent.putExtra("nick", review.comUserName);
                intent.putExtra("pic", review.comUserPic);
                startActivity(intent);
                if ((dialog != null) && (dialog.isShowing()))
                    dialog.dismiss();
                if ((delDialog != null) && (delDialog.isShowing()))
                    delDialog.dismiss();
            }
        }, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_content.setText(str);
        // atFriend is set only for replies, either parsed from the server or built in
        // commentDynamic.
        if (review.atFriend != null) {
            tv_content.append("回复");
            SpannableString str1 = new SpannableString(review.atFriend.userName
                    + ":");
            str1.setSpan(new NoLineClickSpan() {

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(getActivity(), HomePageActivity.class);
                    intent.putExtra("userId", review.atFriend.id);
                    intent.putExtra("nick", review.atFriend.userName);
                    startActivity(intent);
                    // Clears canShow so the row click handler does not open a comment dialog as
                    // well.
                    FriendDongtaiFragment.canShow = false;
                    if ((dialog != null) && (dialog.isShowing()))
                        dialog.dismiss();
                    if ((delDialog != null) && (delDialog.isShowing()))
                        delDialog.dismiss();
                }
            }, 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_content.append(str1);
        } else {
            tv_content.append(":");
        }
        tv_content.append(Html.fromHtml(review.comContent, new ImageGetter() {

            // Turns emoji image tags into local drawables at a third of their size, counting each
            // one in bqCount. For "a/b/smile.gif" the name is "smile"; the source must contain
            // ".gif" or substring throws.
            @Override
            public Drawable getDrawable(String source) {
                String name = source.substring(1 + source.lastIndexOf("/"), source.lastIndexOf(".gif"));
                Drawable drawable = getResources().getDrawable(getResourceId(name));
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 3, drawable.getIntrinsicHeight() / 3);
                bqCount++;
                return drawable;
            }
        }, null));
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        // Reading canShow here lets a reply-name span click, which clears it, stop this listener
        // from also opening a dialog.
        ll_comment.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i("FriendDongtaiFragment", "layout被点击");
                if (FriendDongtaiFragment.canShow) {
                    // The user's own comment gets the delete dialog with type "1". Anyone else's
                    // opens a reply addressed to that commenter.
                    if (GlobalUserInfo.USERID.equals(review.comUserId)) {
                        showDelCommentDialog(review.comUserId, review.comId, "1");
                    } else if (!GlobalUserInfo.USERID.equals(review.comUserId)) {
                        Rect rect = new Rect();
                        tv_content.getGlobalVisibleRect(rect);
                        int[] location = new int[2];
                        tv_content.getLocationOnScreen(location);
                        // Remembers the post so commentSucess can attach the reply to it.
                        comIndex = position;
                        // Vertical anchor 20dp below the comment text's visible bottom edge,
                        // passed on to the dialog as changPostion.
                        int offsetY = rect.bottom + DensityUtil.dip2px(getActivity(), 20.0F);
                        showCommentDialog(dynamicId, review.comUserId, review.comUserName, position, true, 0, offsetY, true);
                    }
                }
            }
        });
        return ll_comment;
    }

    /**
     * A bare "删除" button dialog. Tapping it sends the comment delete, and message 17 or 19 later
     * dismisses it through delDialog.
     */
    final void showDelCommentDialog(final String studentID, final String comId,
            final String type) {
        // Stored in the delDialog field so the handler and the name-span clicks can dismiss it
        // later.
        Dialog dialog = delDialog = new Dialog(
                FriendDongtaiFragment.this.getActivity(), R.style.dialog);
        TextView tv = new TextView(FriendDongtaiFragment.this.getActivity());
        tv.setTextColor(0xffffffff);
        tv.setTextSize(20);
        tv.setBackgroundColor(0xdd000000);
        tv.setText("删除");
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        ViewGroup.LayoutParams lpp = new ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        tv.setLayoutParams(lpp);
        dialog.setContentView(tv);
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                delDynamic(studentID, comId, type, true);
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp2 = window.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        FriendDongtaiFragment.this.getActivity().getWindowManager()
                .getDefaultDisplay().getMetrics(d);
        // 45dp tall and 80% of the screen width, centered.
        lp2.height = DensityUtil.dip2px(FriendDongtaiFragment.this.getActivity(), 45);
        lp2.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕80%
        lp2.alpha = 1.0f; // 设置本身透明度
        window.setAttributes(lp2);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * With flag true, copies only the text after the first colon, for example "Tom:hello" gives
     * "hello". With no colon, indexOf returns -1 and the whole trimmed text is copied.
     */
    public void copy(String content, Context context, boolean flag) {
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        content = content.trim();
        if (flag)
            cmb.setText(content.subSequence(content.indexOf(":") + 1,
                    content.length()));
        else
            cmb.setText(content);

    }

    Dialog delDialog;

    /**
     * Reads the public static field with this name from DrawableIds by reflection. For example
     * "smile" yields DrawableIds.smile's value, and any missing field or bad value yields 0.
     */
    public int getResourceId(String name) {
        try {
            Field f = DrawableIds.class.getField(name);
            return Integer.parseInt(f.get(null).toString());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Counts the emoji drawables produced by the Html image getters.
     */
    int bqCount = 0;

    private void initAnim() {
        // sa1 grows the view vertically from its top edge over 300 ms, and sa2 shrinks it back.
        // setFillAfter keeps the end state.
        sa1 = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
        sa1.setDuration(300);
        sa1.setFillAfter(true);
        sa2 = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
        sa2.setDuration(300);
        sa2.setFillAfter(true);
    }

    /**
     * Must run after view is inflated, because every lookup goes through it.
     */
    private void initView() {

        rl_title = (RelativeLayout) view.findViewById(R.id.rl);
        back = (ImageButton) view.findViewById(R.id.back);
        back.setOnClickListener(this);
        iv_menu = (ImageView) view.findViewById(R.id.iv_menu);
        iv_menu.setOnClickListener(this);
        iv_edit = (ImageView) view.findViewById(R.id.iv_edit);
        iv_edit.setOnClickListener(this);
        ll_menu = (LinearLayout) view.findViewById(R.id.ll_menu);
        tv_find = (TextView) view.findViewById(R.id.tv_find);
        tv_find.setOnClickListener(this);
        // For one specific package name, the find-friend entry is hidden and the inline menu is
        // shortened to 95dp.
        if (getActivity().getPackageName().equals("com.jalnorio.bjzx")) {
        	tv_find.setVisibility(View.GONE);
        	ll_menu.getLayoutParams().height=DensityUtil.dip2px(getActivity(), 95);
        }
        TextView tv_myatention = (TextView) view
                .findViewById(R.id.tv_myatention);
        tv_myatention.setOnClickListener(this);
        TextView tv_myfans = (TextView) view.findViewById(R.id.tv_myfans);
        tv_myfans.setOnClickListener(this);

        lv_dt = (PullToRefreshListView) view.findViewById(R.id.list);
        bar = (ProgressBar) view.findViewById(R.id.bar);
        tv_none = (TextView) view.findViewById(R.id.tv_none);
        tv_none.setText("暂无好友动态");
        ll_none = (LinearLayout) view.findViewById(R.id.ll_none);
        iv_none = (ImageView) view.findViewById(R.id.iv_none);
        iv_none1 = (ImageView) view.findViewById(R.id.iv_none1);
        tv_write = (TextView) view.findViewById(R.id.tv_write);
        tv_write.setOnClickListener(this);
    }

    final void jump2Homepage(Dynamic dt) {
        Intent intent = new Intent(FriendDongtaiFragment.this.getActivity(),
                HomePageActivity.class);
        intent.putExtra("userId", dt.userId);
        intent.putExtra("nick", dt.nick);
        intent.putExtra("pic", dt.userPic);
        startActivity(intent);
    }

    /**
     * Sends the full-size URLs plus a preview list: scaled images for a single picture and square
     * thumbnails otherwise. The index says which picture was tapped.
     */
    final void jump2ImagePage(Dynamic dt, int position) {
        Intent intent = new Intent(FriendDongtaiFragment.this.getActivity(),
                ImagePagerActivity.class);
        intent.putExtra("isLocal", dt.isLocal);
        intent.putExtra("images", dt.originalUrls);
        if (dt.images != null)
            if (dt.images.size() == 1)
                intent.putExtra("scaleImages", dt.smallScaleUrls);
            else
                intent.putExtra("scaleImages", dt.smallSquareUrls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * Call it on the main thread after every change to dynamics. It updates refTime, the empty
     * view, the adapter and the pull indicator together.
     */
    final void setAdapter() {
        if (dynamics.size() > 0) {
            // The list is newest first, so the last item's time is the cursor for the next older
            // page.
            refTime = ((Dynamic) dynamics.get(dynamics.size() - 1)).time;
            ll_none.setVisibility(View.GONE);
        } else {
            // With no posts, the followed-accounts list is fetched so the empty view can offer
            // writing or finding friends.
            bar.setVisibility(View.VISIBLE);
            getMyAttention();// 获取好友列表
        }
        // The adapter is created once. Later calls only notify it, and it reads dynamics directly.
        if (adapter == null) {
            adapter = new MyListAdapter(this,
                    FriendDongtaiFragment.this.getActivity());
            lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        if (needUpdate) {
            // The 350 ms delay lets the list lay out before message 12 scrolls and shows the
            // refresh.
            handler.sendEmptyMessageDelayed(12, 350);
            needUpdate = false;
        }
        // Stops a pull-to-refresh spinner whether this came from a pull or not.
        lv_dt.onRefreshComplete();
    }

    final void setFrAdapter() {
        // Users who follow someone are invited to write a post. Users with no follows are pointed
        // at finding friends.
        if (friends.size() > 0) {
            iv_none1.setImageResource(R.drawable.write_ico);
            iv_none.setImageResource(R.drawable.write_wenzi2);
            tv_write.setText("写个动态去");

        } else {
            iv_none1.setImageResource(R.drawable.write_ico2);
            iv_none.setImageResource(R.drawable.write_wenzi3);
            tv_write.setText("帮我找到一起奋斗的小伙伴");
        }
    }

    /**
     * Passes the bundle, which may be null, under the "data" extra.
     */
    final void jumpActivity(Class activity, Bundle bundle) {
        Intent intent = new Intent(FriendDongtaiFragment.this.getActivity(),
                activity);
        intent.putExtra("data", bundle);
        startActivity(intent);
    }

    final void commentSucess(Review rw) {
        // comIndex must point at the post that was replied to, because the new Review is appended
        // to that post's reviews.
        ArrayList<Review> list = ((Dynamic) dynamics.get(comIndex)).reviews;
        list.add(rw);
        // Clears the shared input so the next dialog starts empty.
        et_comment.setText("");
        adapter.notifyDataSetChanged();
    }

    final void showCommentDialog(final String id, final String loginId,
            final String userName, final int position, final boolean atFriend,
            final int size, final int changPostion,final boolean isScend) {
        // One CommentDialog is reused for every comment. The send listener is replaced each time
        // so it captures the current post and target.
        if (dialog == null)
            dialog = new CommentDialog(FriendDongtaiFragment.this.getActivity(),
                    R.style.commentDialog);
        // FLAG_ALT_FOCUSABLE_IM changes how the activity window interacts with the input method
        // while the dialog holds focus.
        FriendDongtaiFragment.this.getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setOnBtClickListener(new CommentDialog.onBtClickListener() {

            @Override
            public void onBtClick() {
                String content = et_comment.getText().toString().trim();
                // Blank or whitespace-only text is rejected before anything is sent.
                if (StringUtils.isBlank(content)) {
                    WtToast.show(getActivity(), "评论不能为空哦");
                    return;
                }
                // The typed text is converted to image HTML by FaceConversionUtil before sending,
                // so emoji reach the server as img tags that the getters above can resolve.
                String imgHtml = FaceConversionUtil.getInstace().getImgHtml(content, getActivity());
                commentDy(id, imgHtml, loginId, userName, atFriend);
                hideSoftInput();
                if ((dialog != null) && (dialog.isShowing()))
                    dialog.dismiss();
            }

        });
        // et_comment is taken from the dialog once and then shared with commentSucess and the
        // keyboard helpers.
        if (et_comment == null)
            et_comment = dialog.getEditText();
        dialog.show();
        dialog.updateBtnFace(true);
        if (et_comment != null) {
            // The hint names the person being replied to, and losing focus hides the keyboard.
            et_comment.setHint("回复" + userName + ":");
            et_comment.requestFocus();
            et_comment.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus)
                        hideSoftInput();
                }
            });
            Message msg = Message.obtain();
            msg.arg1 = changPostion;
            msg.what = 11;
            // arg2 is 1 when the dialog was opened from a comment row rather than from the post
            // itself.
            if (isScend)
            	msg.arg2 = 1;
            else
            	msg.arg2 = 0;
            handler.sendMessageDelayed(msg, 100);
        }
        if (lv != null)
            lv.setSelection(position + 1);
    }

    final void showDelDmDialog(final String studentID, final String dynamicId,
            final String type) {
        // Asks for confirmation before a post delete. Only the positive button sends the request,
        // and the result arrives as message 17 or 18.
        final BaseDialog pd = new BaseDialog(getActivity(), R.style.dialog);
        pd.setTitle("删除动态");
        pd.setMessage("您确定要删除当前这条动态吗？");
        pd.setPositiveButton("确定", new BaseDialog.OnBtClickListner() {

            @Override
            public void onClick() {
                delDynamic(studentID, dynamicId, type, false);
            }
        });
        pd.setNegativeButton("取消", null);
        pd.show();
    }

    /**
     * type and isComment tell FindFriend whether a post or a comment is being removed.
     */
    final void delDynamic(final String studentID, final String dynamicId,
            final String type, final boolean isComment) {
        if (fr == null)
            fr = new FindFriend(getActivity(), handler);
        new Thread() {

            // Runs the delete request off the UI thread; the reply is message 18 (dynamic), 19
            // (comment) or 17 (failure).
            @Override
            public void run() {
                fr.delDynamic(studentID, dynamicId, type, isComment);
            }

        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 11 is the request code used by iv_edit to open SendDynamicActivity. The new post comes
        // back as a Serializable under "dy".
        if (requestCode == 11 && Activity.RESULT_OK == resultCode) {
            Bundle bundle = data.getExtras();
            Dynamic dy = (Dynamic) bundle.getSerializable("dy");
            // Inserted at the top because the list is newest first. refTime still comes from the
            // last item, so paging is unchanged.
            dynamics.add(0, dy);
            setAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept across onCreateView calls. Listeners, the cache load and the
        // first refresh happen only on the first inflation.
        if (view == null) {
            handler = new MyHandler(this);
            if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
                // dao is created only when a user id is known, and it is rebuilt when the user has
                // changed.
                if (dao == null
                        || !GlobalUserInfo.USERID.equals(dao.getName())) {
                    dao = new DynamicDao(
                            FriendDongtaiFragment.this.getActivity(),
                            GlobalUserInfo.USERID);
                }
            }
            view = inflater
                    .inflate(R.layout.fragment_dongtai_friend, container, false);
            initView();
            initAnim();
            bar.setVisibility(View.VISIBLE);
            lv_dt.setOnRefreshListener(new OnRefreshListener2() {

                // Pulling down reloads from the start, pulling up loads the next page from
                // refTime.
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    refresh();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    nextPage(refTime);
                }
            });
            lv = (ListView) lv_dt.getRefreshableView();
            lv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> paramAdapterView,
                        View view, int position, long arg3) {
                    int index = position - 1;
                }

            });
            // Cached posts are shown at once. setAdapter then schedules message 12 for a refresh,
            // and with an empty cache the server is asked directly.
            if (dao.getDynamicCount() > 0) {
                dynamics = getDynamicFromDb();// 获取数据库数据
                setAdapter();
                bar.setVisibility(ViewGroup.GONE);
            } else {
                refresh();
            }
        } else {
            // The kept view may still be attached to its previous container, so it is detached
            // before being returned again.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeAllViewsInLayout();
        }
        return view;
    }

    /**
     * Loads posts older than nextPageToken, normally refTime. The rows are appended because isUp
     * is false.
     */
    final void nextPage(final String nextPageToken) {
        new Thread() {

            // Loads the page older than the given time; isUp false lets an empty result show the
            // end-of-list toast.
            @Override
            public void run() {
                isUp = false;
                getDynamics(GlobalUserInfo.USERID, 7, nextPageToken);
            }

        }.start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_write:
            // With followed accounts, this acts like tapping the write button. Without any, it
            // opens FindFriendActivity.
            if (friends.size() > 0) {
                iv_edit.performClick();
            } else {
                startActivity(new Intent(getActivity(), FindFriendActivity.class));
            }
            break;
        case R.id.iv_menu:
            showMenu();
            break;
        case R.id.iv_edit:
            Intent intent = new Intent(getActivity(), SendDynamicActivity.class);
            // The result comes back to onActivityResult with request code 11.
            intent.putExtra("requestCode", 11);
            startActivityForResult(intent, 11);
            break;
        case R.id.tv_find:
            // The inline menu items only act while isShow is true. They collapse the menu with sa2
            // before opening their screen.
            if (isShow) {
                isShow = !isShow;
                ll_menu.startAnimation(sa2);
                ll_menu.setVisibility(View.GONE);
                startActivity(new Intent(getActivity(), FindFriendActivity.class));
            }
            break;
        case R.id.tv_myatention:
            if (isShow) {
                isShow = !isShow;
                ll_menu.startAnimation(sa2);
                ll_menu.setVisibility(View.GONE);
                startActivity(new Intent(getActivity(),
                        MyAttentionActivity.class));
            }
            break;
        case R.id.tv_myfans:
            if (isShow) {
                isShow = !isShow;
                ll_menu.startAnimation(sa2);
                ll_menu.setVisibility(View.GONE);
                startActivity(new Intent(getActivity(), MyFansActivity.class));
            }
            break;
        case R.id.back:
            break;
        }
    }

    /**
     * Builds a new popup on each open and does nothing if one is already showing. Each item
     * dismisses the popup before opening its screen.
     */
    private void showMenu() {
        if (!isShow) {
            View v = View.inflate(getActivity(), R.layout.item_dt_menu, null);
            TextView find = (TextView) v.findViewById(R.id.tv_find);
            find.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    menu_window.dismiss();
                    jumpActivity(FindFriendActivity.class, null);
                }
            });
            TextView atention = (TextView) v.findViewById(R.id.tv_myatention);
            atention.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    menu_window.dismiss();
                    jumpActivity(MyAttentionActivity.class, null);
                }
            });
            TextView fans = (TextView) v.findViewById(R.id.tv_myfans);
            fans.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    menu_window.dismiss();
                    jumpActivity(MyFansActivity.class, null);
                }
            });
            menu_window = new AnimationWindow(v, getActivity());
            // Anchored to the title bar.
            menu_window.showAsRightDown(rl_title);
            isShow = true;
            menu_window.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss() {
                    isShow = false;

                }
            });
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end tracking are paired with onPause under the same TAG.
        MobclickAgent.onPageStart(TAG);
        JalnorioLog.LoadAnalyze(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        JalnorioLog.EndAnalyze(getActivity(), TAG);
    }

    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (et_comment != null) {
            imm.showSoftInputFromInputMethod(et_comment.getWindowToken(), 0);
        }
    }

    /**
     * Toggles the keyboard for the comment input's window. This does nothing until et_comment has
     * been taken from the dialog.
     */
    final void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (et_comment != null) {
            imm.toggleSoftInputFromWindow(et_comment.getWindowToken(), 0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hides the keyboard from the comment input's window. Called after sending and when the input
     * loses focus.
     */
    final void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (et_comment != null)
            imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
    }
}

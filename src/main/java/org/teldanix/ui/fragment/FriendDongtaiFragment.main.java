/*
 * Shows a pull-to-refresh feed of friends' posts, with inline comments, replies and deletes on
 * each entry. Network calls run on new threads and post their results to the static handler, so
 * MyHandler applies them on the main thread: 0 parses and shows a page, 3 fills the empty-state
 * panel, 4 and 5 end a refresh, 7 to 10 report comment and delete results, 11 scrolls to the row
 * being commented, 12 starts a refresh. Parsed entries live in dynamics and are mirrored to a
 * per-user DynamicDao cache, which is shown first on start. comIndex carries the commented row
 * from the dialog to commentSucess.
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
import org.teldanix.ui.activity.PhotoCommentActivity;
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

/**
 * @ClassName: FriendDongtaiFragment
 * @Description: 好友动态
 */
public class FriendDongtaiFragment extends Fragment implements
        OnClickListener {
    private static final String TAG = "FriendDongtaiFragment";
    private View view;
    private RelativeLayout rl_title;
    private ImageButton back;
    private TextView tv_find;
    private ImageView iv_edit;
    private ImageView iv_menu;
    private LinearLayout ll_menu;
    PullToRefreshListView lv_dt;
    ListView lv;
    /**
     * Backing list for the adapter; every row binds from it by position, and onCreateView replaces
     * it with the cached list when the cache has rows.
     */
    ArrayList dynamics = new ArrayList();
    private ScaleAnimation sa1, sa2;
    ProgressBar bar;
    private TextView tv_none;
    LinearLayout ll_none;
    private ImageView iv_none;
    private TextView tv_write;
    ArrayList friends = new ArrayList();
    FindFriend fr;
    private ImageView iv_none1;
    private Button bt_sub;
    EditText et_comment;
    CommentDialog dialog;
    boolean flagRefresh = true;
    /**
     * Lets setAdapter post the delayed refresh (message 12) only on its first call.
     */
    boolean needUpdate = true;
    /**
     * Sent as arg1 of message 0; when true, the handler clears dynamics before parsing, so the
     * loaded page replaces the list.
     */
    boolean isUp = true;
    FriendDongtaiFragment.MyListAdapter adapter;
    /**
     * Static, so worker threads can post to it; it is replaced whenever a new view is built.
     */
    public static Handler handler;
    /**
     * Time of the last entry, set by each setAdapter call with a non-empty list; pull-to-refresh
     * sends it as the time parameter.
     */
    String refTime = "";
    DynamicDao dao;
    /**
     * Row whose comment dialog was opened last; commentSucess appends the new review to the entry
     * at this index.
     */
    int comIndex = -1;
    public static boolean canShow = true;
    /**
     * Scratch value for message 11, set to the row's top offset and reset to 0 after each scroll.
     */
    int height = 0;
    AnimationWindow menu_window;
    /**
     * True while the menu popup is shown; the popup's dismiss listener clears it, and the ll_menu
     * click cases act only while it is true.
     */
    boolean isShow = false;

    /**
     * Parses the "list" array, appends each item to dynamics and writes it to the per-user cache,
     * inserting new ids and updating known ones. A missing "list" key throws JSONException, which
     * the caller reports as a parse failure. An item without "comments" is given an empty
     * comments array.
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
            if (comArray == null)
                comArray = new JSONArray();
            // initComments builds the reviews the adapter reads; the JSON text itself is kept on
            // the entry in the comments field.
            dy.initComments(comArray);
            dy.comments = comArray.toString();
            // imgArray and toFriends are optional; without them the image and friend fields keep
            // their defaults.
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
            // Each entry is written to the cache as soon as it is parsed: an update when its id is
            // already stored, an insert otherwise. With no dao, as when there was no user id at
            // start, nothing is cached.
            if (dao != null && dao.isDynamicExist(dy.id))
                dao.updateDynamic(dy.id, dy);
            else if (dao != null)
                dao.insertDynamic(dy);
            // Runs after each append, deleting every cached row whose id isn't yet in dynamics. On
            // a replacing load of three entries, after the first pass the cache holds only the
            // first one; the other two are inserted again as the loop reaches them.
            delUnUseDynamic();
        }

    }

    /**
     * Turns HTML text into styled text, replacing each img whose source names a DrawableIds field
     * with that drawable at 70 by 70 pixels and counting them in bqCount, which is then handed to
     * the view.
     */
    private CharSequence getHtml(String str, final MeasureTextView view) {
        bqCount = 0;
        CharSequence sequence = Html.fromHtml(str, new ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                // The image source is cut down to the part before the first dot, if any, and that
                // name is looked up as a field of DrawableIds.
                if (source.indexOf(".") >= 0)
                    source = source.substring(0, source.indexOf("."));
                // getResourceId gives 0 when the name isn't a DrawableIds field, so a source with
                // no match gets no drawable; a source such as "smile.png" is looked up as "smile".
                if (getResourceId(source) == 0)
                    return null;
                bqCount++;
                Drawable d = getResources().getDrawable(
                        getResourceId(source));
                d.setBounds(0, 0, 70, 70);
                return d;
            }
        }, null);
        // Html.fromHtml calls the getter while it parses, so bqCount already holds the full count
        // for this string here.
        view.setBqCount(bqCount);
        return sequence;
    }

    // 删除已删除的动态
    private void delUnUseDynamic() {
        // Reads the whole cache and deletes each row whose id has no match in dynamics; each row
        // scans the list once.
        ArrayList<Dynamic> db = getDynamicFromDb();
        for (Dynamic dy : db) {
            if (!isDynamicExist(dy.id)) {
                if (null != dao) {
                    dao.delDynamic(dy.id);
                }
            }
        }
    }

    private boolean isDynamicExist(String id) {
        for (Dynamic dy : (ArrayList<Dynamic>) dynamics) {
            if (id.equals(dy.id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an empty list when the read fails, including when dao is null, since that
     * NullPointerException is caught like any other exception.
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
     * Binds each entry of dynamics to a layout_friend_dt row, reusing a row's views through the
     * ViewHolder in its tag. getItem and getItemId return nothing useful, so clicks work from
     * positions, as the list's item listener does.
     */
    class MyListAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;

        public MyListAdapter(Context context) {
            super();
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return dynamics.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FriendDongtaiFragment.ViewHolder holder;
            if (convertView == null) {
                convertView = inflater
                        .inflate(R.layout.layout_friend_dt, null);
                holder = new FriendDongtaiFragment.ViewHolder();
                holder.iv_dpImage = (TextView) convertView
                        .findViewById(R.id.dp_image);
                holder.content = (TextView) convertView
                        .findViewById(R.id.content);
                holder.iv_icon = (ImageView) convertView
                        .findViewById(R.id.iv_icon);
                holder.nickName = (TextView) convertView
                        .findViewById(R.id.nickName);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.grid_view = (GridView) convertView
                        .findViewById(R.id.grid_view);
                holder.tv_delete = (TextView) convertView
                        .findViewById(R.id.tv_delete);
                holder.ll_comments = (LinearLayout) convertView
                        .findViewById(R.id.ll_comments);
                holder.tv_allComment = (TextView) convertView
                        .findViewById(R.id.tv_allComment);
                holder.tv_comment = (TextView) convertView
                        .findViewById(R.id.tv_comment);
                holder.ll_foot=(RelativeLayout)convertView.findViewById(R.id.ll_foot);
                holder.bt_lastcomment=(MeasureTextView)convertView.findViewById(R.id.bt_lastcomment);
                convertView.setTag(holder);
            } else {
                holder = (FriendDongtaiFragment.ViewHolder) convertView
                        .getTag();
            }
            final Dynamic dt = (Dynamic) dynamics.get(position);
            // Comment views are rebuilt on every bind, because a recycled row may still hold
            // another entry's comments.
            holder.ll_comments.removeAllViews();
            final int count = dt.reviews.size();
            // The footer shows the latest review, made into styled text by getHtml so face images
            // appear; tapping it opens the reply dialog aimed at that reviewer.
            if (count > 0) {
            	holder.ll_foot.setVisibility(View.VISIBLE);
            	holder.bt_lastcomment.setText(getHtml(dt.reviews.get(count-1).comUserName+":"+dt.reviews.get(count-1).comContent, holder.bt_lastcomment));
            	holder.bt_lastcomment.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
		            	Review rw = dt.reviews.get(dt.reviews.size()-1);
		            	boolean flag=false;
                		// Only when the package name equals one set value does a review whose
                		// toString contains 回复 set flag, which becomes isScend and decides whether
                		// the reply target is sent; elsewhere flag stays false.
                		if(FriendDongtaiFragment.this.getActivity().getPackageName().equals("com.jalnorio.zfrz")){
                			flag=rw.toString().contains("回复");
	                    }
                		comIndex = position;
						showCommentDialog(dt.id,rw.comUserId,rw.comUserName,position, true,dt.reviews.size()-1,dt.reviews.size()-1,flag);
					}

				});
            	
            } else {
            	holder.ll_foot.setVisibility(View.GONE);
            }
            // Only the first three reviews are shown inline; with 5 reviews, indexes 0 to 2 get
            // views and the all-comments link appears.
            for (int i=0;i<count&&i<3;i++) {
                View view = getCommentView(dt.reviews.get(i), i, dt.id);
                holder.ll_comments.addView(view);
                final Review rw = dt.reviews.get(i);
                final int index = i;
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	boolean flag=false;
                		if(FriendDongtaiFragment.this.getActivity().getPackageName().equals("com.jalnorio.zfrz")){
	                    	flag=rw.toString().contains("回复");
	                    }
                		comIndex = position;
                    	// Each inline review opens the reply dialog aimed at its own author;
                    	// comIndex is set first so the result lands on this entry.
                    	showCommentDialog(dt.id,rw.comUserId,rw.comUserName,position, true,count,index,flag);
                    }

                });
            }
            // 评论超过3条时显示"全部评论"
            if (count > 3)
                holder.tv_allComment.setVisibility(View.VISIBLE);
            else
            	holder.tv_allComment.setVisibility(View.GONE);
            // Listeners are set on every bind, even when the link is hidden, so a recycled row
            // never keeps a listener bound to another entry.
            holder.tv_allComment.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The whole Dynamic goes to PhotoCommentActivity as a Serializable inside the
                    // bundle passed under the data extra.
                    bundle.putSerializable("DYNAMIC_DATA", dt);
                    jumpActivity(PhotoCommentActivity.class, bundle);
                }
            });
            holder.content.setText(dt.content);
            holder.nickName.setText(dt.nick + ":");
            holder.nickName.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    jump2Homepage(dt);
                }

            });
            holder.time.setText(dt.time);
            // When StringUtils.isNotBlank(userPic) is false, a placeholder drawable is shown in place of the avatar.
            // The true branch shows iv_icon, but nothing here loads an image into it.
            if (!StringUtils.isNotBlank(dt.userPic)) {
                holder.iv_dpImage.setVisibility(View.VISIBLE);
                holder.iv_icon.setVisibility(View.GONE);
                holder.iv_dpImage.setBackgroundResource(R.drawable.default_pic);
            } else {
                holder.iv_dpImage.setVisibility(View.GONE);
                holder.iv_icon.setVisibility(View.VISIBLE);
            }
            holder.iv_icon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    jump2Homepage(dt);
                }

            });
            holder.iv_dpImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    jump2Homepage(dt);
                }

            });
            // Here position is the grid's index of the tapped image, which the pager receives as
            // image_index.
            holder.grid_view.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    jump2ImagePage(dt, position);
                }
            });
            // Delete is offered only for entries the server marked with isCanDel.
            if (dt.isCanDel) {
                holder.tv_delete.setVisibility(View.VISIBLE);
            } else {
                holder.tv_delete.setVisibility(View.GONE);
            }
            holder.tv_delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The entry is deleted only after the confirm dialog, with an empty markId.
                    showDelDmDialog(dt.id, dt.userId, "");
                }
            });
            holder.tv_comment.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    comIndex = position;
                    // Commenting on the entry itself: for one package name the dialog opens with
                    // atFriend true, otherwise false; either way isScend is false, so
                    // commentDynamic sends no toFriends.
                    if(FriendDongtaiFragment.this.getActivity().getPackageName().equals("com.jalnorio.zfrz")){
                    	showCommentDialog(dt.id, dt.userId, dt.nick,
                                position, true, -1, -1,false);
                    }else{
                    	showCommentDialog(dt.id, dt.userId, dt.nick,
                                position, false, -1, -1,false);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Created in onCreateView on the main thread, so its messages run there and can touch the
     * views.
     */
    class MyHandler extends Handler {

        public MyHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                try {
                    // arg1 is 1 for a replacing load, so the old entries are dropped before the
                    // page is parsed.
                    if (msg.arg1 == 1)
                        dynamics.clear();
                    parseDynamic((String) msg.obj);
                    setAdapter();
                    // The spinner is hidden here only when entries exist; with none, setAdapter
                    // shows it and starts the friends lookup, whose message 3 hides it.
                    if (dynamics.size() > 0)
                        bar.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // A parse error keeps whatever entries were added before it, shows a toast and
                    // ends the pull animation without rebinding.
                    Toast.makeText(FriendDongtaiFragment.this.getActivity(), "数据解析失败",
                            Toast.LENGTH_SHORT).show();
                    lv_dt.onRefreshComplete();
                }
                break;
            case 2:
                setAdapter();
                break;
            case 3:
                // The friends lookup has finished: the empty-state images and text are chosen by
                // whether any friends were found, and the panel is shown.
                setFrAdapter();
                bar.setVisibility(View.GONE);
                ll_none.setVisibility(View.VISIBLE);
                break;
            case 4:
                Toast.makeText(FriendDongtaiFragment.this.getActivity(),
                        (String) msg.obj, Toast.LENGTH_SHORT).show();
                lv_dt.onRefreshComplete();
                break;
            case 5:
                lv_dt.onRefreshComplete();
                break;
            case 7:
                Review rw = (Review) msg.obj;
                commentSucess(rw);
                break;
            case 8:
                Toast.makeText(FriendDongtaiFragment.this.getActivity(),
                        "评论失败，请您稍后重试", Toast.LENGTH_SHORT).show();
                break;
            case 9:
                Toast.makeText(FriendDongtaiFragment.this.getActivity(),
                        "删除失败，请您稍后重试", Toast.LENGTH_SHORT).show();
                break;
            case 10:
                // 从列表中移除已删除的评论
                String comId = (String) msg.obj;
                for (Dynamic dy : (ArrayList<Dynamic>) dynamics) {
                    // Walks backward, so removing index k doesn't shift the reviews not yet
                    // checked.
                    for (int k = dy.reviews.size() - 1; k >= 0; k--) {
                        if (comId != null && comId.equals(dy.reviews.get(k).comId)) {
                            dy.reviews.remove(k);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                // delDialog is the dialog opened by showDelCommentDialog; it is closed only after
                // a delete has succeeded.
                if (delDialog != null)
                    delDialog.cancel();
                break;
            case 11:
                // Sent 100 ms after the comment dialog opens: arg2 1 shows the keyboard, 0 toggles
                // it, and then the commented row is scrolled up.
                if (msg.arg2 == 1) {
                    showSoftInput();
                } else {
                    toggleSoftInput();
                }
                if (lv != null) {
                    int n = lv.getFirstVisiblePosition();
                    // arg1 is the data position; adding 1 matches the offset setSelection uses,
                    // and subtracting the first visible position gives the child index. For row 4
                    // with position 2 first visible, child 3 is used; it is null when that row
                    // isn't on screen.
                    View vi = lv.getChildAt(msg.arg1 + 1 - n);
                    if (vi != null) {
                        height = vi.getTop();
                        // Scrolling by the row's top offset over 500 ms brings that row to the top
                        // of the list.
                        lv.smoothScrollBy(height, 500);
                        height = 0;
                    }
                }
                break;
            case 12:
                lv_dt.setRefreshing();
                break;
            }
        }
    }

    /**
     * Runs commentDynamic on a new thread, since its network call blocks.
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
        // The user id, site code and token go in the query string; the entry id and text go as
        // form pairs.
        StringBuilder sb = new StringBuilder(GlobalURL.COMMENT_DYNAMIC_URL)
                .append("loginID=").append(GlobalUserInfo.USERID)
                .append("&").append("siteCode=")
                .append(GlobalUserInfo.USERSITECODE).append("&")
                .append("loginToken=").append(GlobalUserInfo.USERTOKEN);
        List nvps = new ArrayList();
        nvps.add(new BasicNameValuePair("dynamicID", id));
        nvps.add(new BasicNameValuePair("commentContent", content));
        try {
            // The toFriends JSON is built from loginId and userName on every call, but it is added
            // only when atFriend is true; the array holds one object, so its text is never blank
            // and atFriend alone decides.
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
                // getString throws when commentID is missing, which ends in the catch and posts
                // message 8 whatever success says.
                boolean success = jt.getBoolean("success");
                String comId = jt.getString("commentID");
                if (success) {

                    // On success the review is built locally from the current user's data so the
                    // list shows it without reloading; isCanDel "1" lets its author delete it.
                    Review rw = new Review();
                    rw.comId = comId;
                    rw.comContent = content;
                    rw.comUserName = GlobalUserInfo.USERNAME;
                    rw.comUserId = GlobalUserInfo.USERID;
                    rw.comUserPic = GlobalUserInfo.USERPHOTO;
                    rw.isCanDel = "1";
                    Friend friend=new Friend();
                    friend.id = loginId;
                    friend.userName = userName;
                    // The target is attached only when replying to someone else; a reply to
                    // oneself shows as a plain comment.
                    if(!friend.id.equals(GlobalUserInfo.USERID)){
	                    if(atFriend)
	                    	rw.atFriend=friend;
                    }
                    // Message 7 hands the review to commentSucess on the main thread.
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

    /**
     * Loads with moreSize 0 and an empty time on a new thread.
     */
    final void refresh() {
        new Thread() {

            @Override
            public void run() {
                getDynamics(GlobalUserInfo.USERID, 0, "");
            }

        }.start();
    }

    /**
     * Blocks on the network, so it runs only on worker threads; it posts either the response text
     * as message 0 or an error text as message 4.
     */
    final void getDynamics(String loginId, int moreSize, String time) {
        StringBuilder sb = new StringBuilder();
        sb.append(GlobalURL.GET_DYNAMIC_URL).append("loginID=").append(loginId)
                .append("&siteCode=").append(GlobalUserInfo.USERSITECODE)
                .append("&loginToken=").append(GlobalUserInfo.USERTOKEN)
                .append("&moreSize=").append(moreSize)
                .append("&time=").append(time);
        // Spaces, such as a time value may carry, are replaced with %20 so the URL stays valid.
        String url = sb.toString().replaceAll(" ", "%20");
        try {
            String str = SendData.sendData(url, null, getActivity(), false);
            // The old list is cleared on the UI thread when the result is handled. isUp is set to
            // true on pull-to-refresh
            // and is never set to false here, so each load replaces the list instead of appending
            // to it.
            handler.obtainMessage(0, isUp ? 1 : 0, 0, str).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            // Timeouts get their own text; any other failure reports a connection failure.
            if (e instanceof ConnectTimeoutException
                    || e instanceof SocketTimeoutException) {
                handler.obtainMessage(4, "连接超时，请您稍候重试").sendToTarget();
            } else {
                handler.obtainMessage(4, "连接失败，请您稍候重试").sendToTarget();
            }
        }
    }

    /**
     * The image is compressed and zoomed first, then rotated by the orientation read from the same
     * file.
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

    /**
     * Fetches the followed list on a new thread and posts message 3 to fill the empty-state panel;
     * on an exception nothing is posted, so the spinner stays.
     */
    private void getMyAttention() {
        if (fr == null)
            fr = new FindFriend(getActivity(), handler);
        new Thread() {

            @Override
            public void run() {
                try {
                    // The friends field is replaced from the worker thread; it is read later on
                    // the main thread by setFrAdapter and onClick.
                    friends = fr.getFocusList(0, 1, 0);// 获取关注列表
                    handler.sendEmptyMessage(3);
                } catch (Exception e) {
                    return;
                }
            }

        }.start();
    }

    /**
     * Builds one inline comment: the author name as a link to their homepage, then either 回复 with
     * the target's name as a second link or a colon, then the comment text with TextUtil spans.
     */
    final View getCommentView(final Review rw, final int i, final String id) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout ll_comment = (LinearLayout) inflater.inflate(
                R.layout.item_comment, null);
        final PopTextView tv_content = (PopTextView) ll_comment
                .findViewById(R.id.tv_content);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        final String comUserName = rw.comUserName;
        SpannableString str = new SpannableString(rw.comUserName);
        str.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#7EAED3"));
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(),
                        HomePageActivity.class);
                intent.putExtra("userId", rw.comUserId);
                intent.putExtra("nick", rw.comUserName);
                intent.putExtra("pic", rw.comUserPic);
                startActivity(intent);
            }
        }, 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(str);
        // setText followed by append keeps each part's spans, and LinkMovementMethod makes the
        // name links respond to taps.
        tv_content.setText(str);
        String atName;
        if (rw.atFriend != null) {
            builder.append("回复");
            tv_content.append("回复");
            SpannableString str1 = new SpannableString(rw.atFriend.userName
                    + ":");
            str1.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(Color.parseColor("#7EAED3"));
                }

                @Override
                public void onClick(View widget) {
                    Intent intent1 = new Intent(getActivity(),
                            HomePageActivity.class);
                    intent1.putExtra("userId", rw.atFriend.id);
                    intent1.putExtra("nick", rw.atFriend.userName);
                    startActivity(intent1);
                }
            }, 0, str1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(str1);
            tv_content.append(str1);
            atName = comUserName + "回复" + rw.atFriend.userName + ":";
        } else {
            builder.append(":");
            tv_content.append(":");
            atName = comUserName + ":";
        }
        builder.append(TextUtil.getSpan(rw.comContent, getActivity()));
        tv_content.append(TextUtil.getSpan(rw.comContent, getActivity()));
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // longX is the tap's x on the PopTextView; taps over the name, 回复 and target name
                // return early so only the comment text opens the menu. With 12 pixels of padding,
                // a 100-pixel name and a 10-pixel colon, a tap must land past x = 122.
                float width = tv_content.getPaint().measureText(
                        rw.comUserName);
                if (tv_content.longX <= tv_content.getPaddingLeft()
                        + width)
                    return;
                // 只有点到评论内容时才弹出菜单
                if (rw.atFriend != null) {
                    float width1 = tv_content.getPaint().measureText(
                            rw.atFriend.userName + ":");
                    float widthAt = tv_content.getPaint().measureText("回复");
                    if (tv_content.longX <= tv_content.getPaddingLeft()
                            + width + width1 + widthAt)
                        return;
                } else {
                    float width1 = tv_content.getPaint().measureText(":");
                    if (tv_content.longX <= tv_content.getPaddingLeft()
                            + width + width1)
                        return;
                }

                ArrayList list = new ArrayList();
                list.add("复制");
                // Delete is added only when isCanDel is "1", so the menu has one or two items and
                // index 1 always means delete.
                if ("1".equals(rw.isCanDel))
                    list.add("删除");
                final MyListPopupWindow pop = new MyListPopupWindow(
                        FriendDongtaiFragment.this.getActivity(), list);
                pop.show(v);
                pop.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int index, long arg3) {
                        switch (index) {
                        case 0:
                            // With flag true, copy drops everything up to the first colon, so only
                            // the comment text reaches the clipboard.
                            copy(tv_content.getText().toString(), getActivity(), true);
                            break;
                        case 1:
                            showDelCommentDialog(id, rw.comId, rw.comUserId);
                            break;
                        }
                        pop.dismiss();
                    }
                });
            }
        });
        return ll_comment;
    }

    /**
     * Shows a single 删除 label as a dialog 45 dp high and 80% of the screen wide; tapping it
     * deletes the comment on a worker thread. The dyId parameter receives the comment id, as
     * getCommentView passes rw.comId.
     */
    final void showDelCommentDialog(final String id, final String dyId,
            final String userId) {
        // Kept in delDialog so that message 10 can close it after a successful delete; after a
        // failure, message 9 leaves it open.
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
                if (fr == null)
                    fr = new FindFriend(getActivity(), handler);
                new Thread() {

                    @Override
                    public void run() {
                        try {
                            String str = fr.delComDynamic(id, dyId, userId);
                            if (StringUtils.isNotBlank(str)) {
                                // A non-blank response counts as success; message 10 carries the
                                // comment id so the handler removes it from every entry.
                                handler.obtainMessage(10, dyId).sendToTarget();
                            } else {
                                handler.sendEmptyMessage(9);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }.start();
            }
        });
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp2 = window.getAttributes();
        DisplayMetrics d = new DisplayMetrics();
        FriendDongtaiFragment.this.getActivity().getWindowManager()
                .getDefaultDisplay().getMetrics(d);
        lp2.height = DensityUtil.dip2px(FriendDongtaiFragment.this.getActivity(), 45);
        lp2.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕80%
        lp2.alpha = 1.0f; // 设置本身透明度
        window.setAttributes(lp2);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public void copy(String content, Context context, boolean flag) {
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // For "A:hi" with flag true, indexOf(":") is 1 and the clipboard gets "hi". Without a
        // colon indexOf is -1, so the whole trimmed text is copied.
        content = content.trim();
        if (flag)
            cmb.setText(content.subSequence(content.indexOf(":") + 1,
                    content.length()));
        else
            cmb.setText(content);

    }

    Dialog delDialog;

    class ViewHolder {
        TextView iv_dpImage;
        ImageView iv_icon;
        TextView nickName;
        TextView time;
        TextView content;
        TextView tv_delete, tv_comment, tv_allComment;
        GridView grid_view;
        LinearLayout ll_comments;
        RelativeLayout ll_foot;
        MeasureTextView bt_lastcomment;
    }

    /**
     * Reads a static field of DrawableIds by name through reflection and parses its value as an
     * int; any failure, such as no such field, gives 0, which getHtml treats as no image.
     */
    public int getResourceId(String name) {
        try {
            Field f = DrawableIds.class.getField(name);
            return Integer.parseInt(f.get(null).toString());
        } catch (Exception e) {
            return 0;
        }
    }

    int bqCount = 0;

    /**
     * sa1 grows a view vertically from zero to full height from its top edge and sa2 shrinks it
     * back, each over 300 ms; fillAfter keeps the end state.
     */
    private void initAnim() {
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
        // For one package name the find-friend entry is hidden and the menu is shortened to 95 dp.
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

    final void jump2ImagePage(Dynamic dt, int position) {
        Intent intent = new Intent(FriendDongtaiFragment.this.getActivity(),
                ImagePagerActivity.class);
        intent.putExtra("isLocal", dt.isLocal);
        intent.putExtra("images", dt.originalUrls);
        // smallScaleUrls are sent for a single image and smallSquareUrls otherwise; when images is
        // null, no scaleImages extra is added.
        if (dt.images != null)
            if (dt.images.size() == 1)
                intent.putExtra("scaleImages", dt.smallScaleUrls);
            else
                intent.putExtra("scaleImages", dt.smallSquareUrls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * Rebinds the list after any change to dynamics. An empty list shows the spinner and looks up
     * friends for the empty-state panel; the adapter is created on the first call and only
     * notified after that, and any pull animation is ended.
     */
    final void setAdapter() {
        if (dynamics.size() > 0) {
            // The last entry's time is stored for the next pull-to-refresh.
            refTime = ((Dynamic) dynamics.get(dynamics.size() - 1)).time;
            ll_none.setVisibility(View.GONE);
        } else {
            bar.setVisibility(View.VISIBLE);
            getMyAttention();// 获取好友列表
        }
        if (adapter == null) {
            adapter = new MyListAdapter(
                    FriendDongtaiFragment.this.getActivity());
            lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The first bind posts message 12 after 350 ms; it starts a pull-to-refresh and so a
        // network load with refTime.
        if (needUpdate) {
            handler.sendEmptyMessageDelayed(12, 350);
            needUpdate = false;
        }
        lv_dt.onRefreshComplete();
    }

    /**
     * With friends, the panel prompts for a post and tv_write opens the editor; without friends,
     * it prompts to find some and tv_write opens the find-friend screen.
     */
    final void setFrAdapter() {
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
     * The bundle is nested under the data extra, so the target has to read it with
     * getBundleExtra("data").
     */
    final void jumpActivity(Class activity, Bundle bundle) {
        Intent intent = new Intent(FriendDongtaiFragment.this.getActivity(),
                activity);
        intent.putExtra("data", bundle);
        startActivity(intent);
    }

    /**
     * Appends to the entry at comIndex, clears the input for the next comment and rebinds so the
     * new review appears.
     */
    final void commentSucess(Review rw) {
        ArrayList<Review> list = ((Dynamic) dynamics.get(comIndex)).reviews;
        list.add(rw);
        et_comment.setText("");
        adapter.notifyDataSetChanged();
    }

    /**
     * One CommentDialog is reused across calls; its publish listener is replaced on each call so
     * it captures the current entry and target.
     */
    final void showCommentDialog(final String id, final String loginId,
            final String userName, final int position, final boolean atFriend,
            final int size, final int changPostion,final boolean isScend) {
        if (dialog == null)
            dialog = new CommentDialog(FriendDongtaiFragment.this.getActivity(),
                    R.style.commentDialog);
        FriendDongtaiFragment.this.getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setOnBtClickListener(new CommentDialog.OnBtClickListener() {

            @Override
            public void onClick(Button mode, Button publish,
                    EditText editText, ImageButton voice) {
                String content = editText.getText().toString();
                // Blank text sends nothing.
                if (!StringUtils.isNotBlank(content))
                    return;
                commentDy(id, content, loginId, userName,isScend);
            }

        });
        // The edit text is taken from the dialog once and kept, since the same dialog is reused.
        if (et_comment == null)
            et_comment = dialog.getEditText();
        dialog.show();
        dialog.updateBtnFace(true);
        if (et_comment != null) {
            et_comment.setHint("回复" + userName + ":");
            et_comment.requestFocus();
            et_comment.setOnFocusChangeListener(new OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                }
            });
            // Message 11 is delayed 100 ms so the dialog is showing before the keyboard and scroll
            // are handled; arg2 1 means show, 0 means toggle.
            Message msg = Message.obtain();
            msg.arg1 = position;
            msg.what = 11;
            if (isScend)
            	msg.arg2 = 1;
            else
            	msg.arg2 = 0;
            handler.sendMessageDelayed(msg, 100);
        }
        // Uses position + 1, the same offset message 11 applies when it finds the row.
        if (lv != null)
            lv.setSelection(position + 1);
    }

    final void showDelDmDialog(final String id, final String userId,
            final String markId) {
        final BaseDialog pd = new BaseDialog(getActivity(), R.style.dialog);
        pd.setTitle("删除动态");
        pd.setMessage("您确定要删除当前这条动态吗？");
        pd.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                delDynamic(id, userId, markId, true);
            }
        });
        pd.setNegativeButton("取消", null);
        pd.show();
    }

    /**
     * On a non-blank response the feed reloads from the first page instead of dropping the row
     * locally; a blank one posts message 9, and exceptions are only printed.
     */
    final void delDynamic(final String id, final String userId,
            final String markId, final boolean isFirst) {
        if (fr == null)
            fr = new FindFriend(getActivity(), handler);
        new Thread() {

            @Override
            public void run() {
                try {
                    String str = fr.delDynamic(id, userId, markId);
                    if (StringUtils.isNotBlank(str)) {
                        // 删除成功后重新加载动态列表
                        refresh();
                    } else {
                        handler.sendEmptyMessage(9);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 is the post editor; the new Dynamic comes back as the dy extra and is put at
        // the top without a reload or a cache write.
        if (requestCode == 11 && Activity.RESULT_OK == resultCode) {
            Bundle bundle = data.getExtras();
            Dynamic dy = (Dynamic) bundle.getSerializable("dy");
            dynamics.add(0, dy);
            setAdapter();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // All setup runs only when no view exists yet; later calls reuse the view and detach it
        // from its old parent.
        if (view == null) {
            handler = new MyHandler();
            if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
                // A new DynamicDao is opened when there is none or the user has changed, so each
                // user has a separate cache; with no user id dao is left as it is.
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
            lv_dt.setOnRefreshListener(new OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    String label = DateUtils.formatDateTime(
                            FriendDongtaiFragment.this.getActivity(),
                            System.currentTimeMillis(),
                            DateUtils.FORMAT_SHOW_TIME
                                    | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_ABBREV_ALL);
                    // Update the LastUpdatedLabel
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                            label);
                    // isUp true makes message 0 clear the list, so the pull replaces it with the
                    // page loaded for refTime.
                    isUp = true;
                    nextPage(refTime);

                }
            });
            lv = (ListView) lv_dt.getRefreshableView();
            lv.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> paramAdapterView,
                        View view, int position, long arg3) {
                    // The list has header views, so positions are shifted by their count; taps on
                    // headers or past the data do nothing.
                    int index = position - lv.getHeaderViewsCount();
                    if (index >= 0 && dynamics.size() > index) {
                        Dynamic dt=(Dynamic) dynamics.get(index);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("DYNAMIC_DATA", dt);
                        bundle.putSerializable("REFRESH_KEY", 0);
                        jumpActivity(PhotoCommentActivity.class, bundle);
                    }
                }

            });
            // If the per-user cache has rows, they are shown at once and no network load starts
            // here. The network load comes from the delayed message 12 that setAdapter posts.
            // Without a user id there is no cache, and the list is loaded from the network.
            if (dao != null && dao.getDynamicCount() > 0) {
                dynamics = getDynamicFromDb();// 获取数据库数据
                setAdapter();
                bar.setVisibility(ViewGroup.GONE);
            } else {
                refresh();
            }
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeAllViewsInLayout();
        }
        return view;
    }

    /**
     * Loads with the given time and moreSize 0 on a new thread.
     */
    final void nextPage(final String nextPageToken) {
        new Thread() {

            @Override
            public void run() {
                getDynamics(GlobalUserInfo.USERID, 0, nextPageToken);
            }

        }.start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_write:
            // With friends, the empty-state button opens the editor by clicking iv_edit; otherwise
            // it opens the find-friend screen.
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
            intent.putExtra("requestCode", 11);
            // Request code 11 is the one onActivityResult checks for.
            startActivityForResult(intent, 11);
            break;
        case R.id.tv_find:
            // These ll_menu cases act only while isShow is true: they hide ll_menu with sa2 and
            // then start the activity.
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
        // Back does nothing here.
        case R.id.back:
            break;
        }
    }

    /**
     * Opens the popup menu under the title bar unless it is already shown; its entries start
     * activities directly, and its dismiss listener resets isShow.
     */
    private void showMenu() {
        if (!isShow) {
            View v = View.inflate(getActivity(), R.layout.item_dt_menu, null);
            TextView find = (TextView) v.findViewById(R.id.tv_find);
            find.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(),
                            FindFriendActivity.class));
                }
            });
            TextView atention = (TextView) v.findViewById(R.id.tv_myatention);
            atention.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(),
                            MyAttentionActivity.class));
                }
            });
            TextView fans = (TextView) v.findViewById(R.id.tv_myfans);
            fans.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), MyFansActivity.class));
                }
            });
            menu_window = new AnimationWindow(v, getActivity());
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
        MobclickAgent.onPageStart(TAG);
        JalnorioLog.LoadAnalyze(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        JalnorioLog.EndAnalyze(getActivity(), TAG);
    }

    /**
     * This and the next two keyboard calls act on et_comment's window and do nothing until the
     * comment dialog has supplied it.
     */
    private void showSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (et_comment != null) {
            imm.showSoftInputFromInputMethod(et_comment.getWindowToken(), 0);
        }
    }

    final void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (et_comment != null) {
            imm.toggleSoftInputFromWindow(et_comment.getWindowToken(), 0,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    final void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (et_comment != null)
            imm.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
    }
}

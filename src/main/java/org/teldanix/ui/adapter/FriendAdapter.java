/*
 * Lists suggested friends as rows with avatar, name, a follow button and up to four
 * shared-attribute badges, and lets the user follow someone from a row. A click on the follow area
 * stores the friend's id in userId and runs FindFriend.attentionFriend on a new thread. FindFriend
 * is built with this adapter's MyHandler, whose handleMessage shows the outcome as a toast. On
 * success the handler finds the friend matching userId and stores it through FriendDao under
 * "attention" if it is not already there. It then moves the friend's status forward and calls
 * notifyDataSetChanged, so getView redraws the button from the new status.
 */
package org.teldanix.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.Friend;
import org.teldanix.db.FriendDao;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.utils.FindFriend;
import org.teldanix.utils.WtLog;
import android.os.Message;
import java.lang.ref.WeakReference;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.utils.WtToast;

public class FriendAdapter extends BaseAdapter
{
    protected static final String TAG = "FriendAdapter";
    /**
     * Created lazily by MyHandler on the first successful follow, using GlobalUserInfo.USERID.
     */
    FriendDao dao;
    Context context;
    /**
     * Raw list of Friend objects; getView and MyHandler cast each element, and MyHandler changes
     * their status in place.
     */
    ArrayList friends;
    Handler handler;
    /**
     * Built on the first qualifying follow click and reused for later clicks.
     */
    FindFriend friendUtil;
    public FriendAdapter(Context context,ArrayList friends)
    {
        super();
        this.context=context;
        this.friends=friends;
        handler=new MyHandler(this);
    }
    @Override
    public int getCount()
    {
        return friends.size();
    }
    /**
     * Id of the friend whose follow request was sent last; MyHandler matches a success reply
     * against it, so a reply is applied to whichever friend was clicked most recently.
     */
    String userId = "";
    @Override
    public Object getItem(int position)
    {
        return friends.get(position);
    }
    @Override
    public long getItemId(int position)
    {
        // The list position doubles as the row id.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // Child views are looked up only for a freshly inflated row; a recycled row reuses the
        // ViewHolder kept in its tag.
        if(convertView==null){
            holder=new ViewHolder(this);
            convertView = View.inflate(context, R.layout.item_tuijian_friend, null);

            holder.iv_attention=(ImageView)convertView.findViewById(R.id.iv_attention);
            holder.iv_head=(SmartImageView)convertView.findViewById(R.id.iv_head);
            holder.ll_guanzhu=(LinearLayout)convertView.findViewById(R.id.ll_guanzhu);
            holder.tv_attention=(TextView)convertView.findViewById(R.id.tv_attention);
            holder.tv_nick=(TextView)convertView.findViewById(R.id.tv_nick);
            holder.tv_same_prof=(TextView)convertView.findViewById(R.id.tv_same_prof);
            holder.tv_same_center=(TextView)convertView.findViewById(R.id.tv_same_center);
            holder.tv_same_level=(TextView)convertView.findViewById(R.id.tv_same_level);
            holder.tv_same_grade=(TextView)convertView.findViewById(R.id.tv_same_grade);
            convertView.setTag(holder);

        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        // A recycled row keeps the badges of the friend it showed before, so all four are hidden
        // before this friend's userRange turns some back on.
        holder.tv_same_prof.setVisibility(View.GONE);
        holder.tv_same_center.setVisibility(View.GONE);
        holder.tv_same_level.setVisibility(View.GONE);
        holder.tv_same_grade.setVisibility(View.GONE);
        final Friend friend=(Friend)friends.get(position);
        // A blank or null userPic sets image1 directly instead of requesting a URL.
        if(StringUtils.isNotBlank(friend.userPic))
        {
            holder.iv_head.setImageUrl(friend.userPic, R.drawable.image1, R.drawable.image1);
        }else{
            holder.iv_head.setImageResource(R.drawable.image1);
        }
        holder.tv_nick.setText(friend.userName);

        // Setting a listener makes the view clickable again, which undoes an earlier MYFOLLOW
        // row's setClickable(false) on a recycled view; the status block below runs afterwards, so
        // MYFOLLOW rows still end up unclickable.
        holder.ll_guanzhu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                WtLog.i(TAG,"关注被点击了");
                // Only FOLLOWME and OTHER friends can be followed; clicks on MYFOLLOW and
                // EACHFOLLOW rows do nothing.
                if(friend.status.equals("FOLLOWME") || friend.status.equals("OTHER")){
                    userId=friend.id;
                    if(friendUtil==null){
                        friendUtil=new FindFriend(context,handler);
                    }
                    // The request runs on a new thread so the click handler returns at once.
                    new Thread(){
                        public void run() {
                            friendUtil.attentionFriend(friend.id);
                        };
                    }.start();
                }
            }
        });

        // Status picks icon, label and colour: grey 0xffafafaf for MYFOLLOW and EACHFOLLOW, opaque
        // red 0xffff0000 for FOLLOWME and any other status, which are still followable.
        if("MYFOLLOW".equals(friend.status)){
            holder.iv_attention.setImageResource(R.drawable.have_concern);
            holder.tv_attention.setText("已关注");
            holder.tv_attention.setTextColor(0xffafafaf);
            holder.ll_guanzhu.setFocusable(false);
            holder.ll_guanzhu.setClickable(false);
        }else if("EACHFOLLOW".equals(friend.status)){
            holder.iv_attention.setImageResource(R.drawable.mutual_concern);
            holder.tv_attention.setText("互相关注");
            holder.tv_attention.setTextColor(0xffafafaf);
        }else if("FOLLOWME".equals(friend.status)){
            holder.iv_attention.setImageResource(R.drawable.concern);
            holder.tv_attention.setText("我的粉丝");
            holder.tv_attention.setTextColor(0xffff0000);
        }else{
            holder.iv_attention.setImageResource(R.drawable.concern);
            holder.tv_attention.setText("关注");
            holder.tv_attention.setTextColor(0xffff0000);
        }

        String []range=friend.userRange;
        if(range!=null)
            for(int i=0;i<range.length;i++){
                WtLog.d(TAG,range[i]+","+friend.toString());
                // Each userRange entry must be a decimal string. 1 to 4 show the prof, center,
                // level and grade badges in that order, and any other number shows none; for
                // example {"1","4"} shows tv_same_prof and tv_same_grade.
                switch (Integer.parseInt(range[i])) {
                case 1:
                    holder.tv_same_prof.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.tv_same_center.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    holder.tv_same_level.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    holder.tv_same_grade.setVisibility(View.VISIBLE);
                    break;
                }
            }
        else{
            holder.tv_same_prof.setVisibility(View.GONE);
            holder.tv_same_center.setVisibility(View.GONE);
            holder.tv_same_level.setVisibility(View.GONE);
            holder.tv_same_grade.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches a row's child views so that getView skips findViewById on recycled rows.
     */
    static class ViewHolder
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

    /**
     * Holds the adapter through a WeakReference so a queued message does not keep it alive;
     * messages that arrive after the adapter is collected are dropped.
     */
    static class MyHandler extends Handler {

        private WeakReference mActivity;

        MyHandler(FriendAdapter friendAdapter) {
            mActivity = new WeakReference(friendAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendAdapter adapter = (FriendAdapter) mActivity.get();
            if (adapter != null) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Message 14 only reports failure and carries no body.
                    case 14:
                        WtToast.show(adapter.context, "添加关注失败");
                        break;
                    // Message 10 carries the response as a JSON string; unparseable JSON or a
                    // missing success key throws JSONException, leaves isSuc false and takes the
                    // failure path.
                    case 10:
                        String result = (String) msg.obj;
                        boolean isSuc = false;
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            isSuc = jsonObject.getBoolean("success");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (isSuc) {
                            WtToast.show(adapter.context, "添加关注成功");
                            // Only the first friend whose id equals userId is updated, then the
                            // loop stops.
                            for (Object neighbour : adapter.friends) {
                                Friend friend = (Friend) neighbour;
                                if (adapter.userId.equals(friend.id)) {
                                    if (adapter.dao == null) {
                                        adapter.dao = new FriendDao(adapter.context, GlobalUserInfo.USERID);
                                    }
                                    // Skips the insert when the friend is already stored under
                                    // "attention", so no duplicate row is written.
                                    if (!adapter.dao.isFriendExist(friend.id, "attention")) {
                                        adapter.dao.insertFriend(friend, "attention");
                                    }
                                    // A FOLLOWME friend becomes EACHFOLLOW and an OTHER friend
                                    // becomes MYFOLLOW, which getView then draws grey and makes
                                    // unclickable.
                                    if (friend.status.equals("FOLLOWME")) {
                                        friend.status = "EACHFOLLOW";
                                    } else {
                                        friend.status = "MYFOLLOW";
                                    }
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        } else {
                            WtToast.show(adapter.context, "添加关注失败");
                        }
                        break;
                }
            }
        }
    }
}

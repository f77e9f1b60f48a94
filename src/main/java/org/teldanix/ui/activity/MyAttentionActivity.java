/*
 * Shows the signed-in user's followed accounts in a pull-to-refresh list and keeps a local copy of
 * them in FriendDao under the type "attention". refresh and nextPage start background threads that
 * call getMyAttention, which performs the HTTP request and posts the raw reply, or an error text,
 * to MyHandler. MyHandler runs on the thread that created it in onCreate, so all parsing, list
 * edits and adapter updates happen there. The shared friends list is what MyListAdapter renders.
 * On a failed request, the cached rows from the DAO are merged into that list.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.bean.Friend;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.FriendDao;
import org.teldanix.framwork.loopj.image.SmartImageView;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;

public class MyAttentionActivity extends Activity implements OnClickListener{

	private static final String TAG = "MyAttentionActivity";
	PullToRefreshListView list;
	ProgressBar bar; 
	private MyListAdapter adapter;
	private Handler handler;
	private ListView lv;
	TextView tv_none;
	/**
	 * Page number sent as pageNum by nextPage; setAdapter resets it after each successful reply.
	 */
	int startIndex = 0;

	/**
	 * Page size for every request; refresh and nextPage both send 200 rows.
	 */
	int moreSize = 200;

	/**
	 * Backing list for MyListAdapter, holding at most one entry per id; it is changed only from
	 * MyHandler and onActivityResult.
	 */
	ArrayList<Friend> friends = new ArrayList<Friend>();

	/**
	 * Local cache keyed by the user id; it stays null when no user id is set, and each DAO use
	 * checks for that.
	 */
	FriendDao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_find_friend);
		handler = new MyHandler(this);

		if(StringUtils.isNotBlank(GlobalUserInfo.USERID))
		{
			// The DAO is replaced when the signed-in id differs from the one it was opened with,
			// so rows of one account never land in another's cache.
			if(dao==null||!GlobalUserInfo.USERID.equals(dao.getName()))
			{
				dao = new FriendDao(this, GlobalUserInfo.USERID);
			}
		}

		initView();
		list.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				nextPage();
			}
		});
		// The refreshable view includes the pull header, which is why the click handler below
		// subtracts one from position.
		lv = (ListView)list.getRefreshableView();
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the pull-to-refresh header takes position 0
				Friend friend = friends.get(position - 1);
				Intent intent = new Intent(MyAttentionActivity.this, HomePageActivity.class);
				intent.putExtra("userId", friend.id);
				intent.putExtra("nick", friend.userName);
				intent.putExtra("pic", friend.userPic);
				startActivityForResult(intent, 1001);
			}
		});
		// The spinner stays visible until MyHandler handles the first reply, whether it is data or
		// an error.
		bar.setVisibility(View.VISIBLE);
		refresh();

		super.onCreate(savedInstanceState);
	}

	private void initView()
	{
		((TextView)findViewById(R.id.title)).setText("我的关注");
		((ImageView)findViewById(R.id.iv_search)).setVisibility(View.GONE);
		((ImageButton)findViewById(R.id.back)).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_tj)).setVisibility(View.GONE);

		list = (PullToRefreshListView) findViewById(R.id.list);
		bar=(ProgressBar)findViewById(R.id.bar);
		tv_none = (TextView)findViewById(R.id.tv_none);
		tv_none.setText("暂无关注的好友");
	}

	/**
	 * Linear scan by id; it keeps parseFriend and the cache fallback from adding the same account
	 * twice.
	 */
	boolean isFriendExist(String id)
	{
		for(Friend friend : friends)
		{
			if(friend.id.equals(id))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Requests page startIndex and appends it to the current list, because that index is never 0
	 * after a non-empty load. For example, with 5 friends loaded, startIndex is 4 and pageNum=4 is
	 * sent.
	 */
	void nextPage()
	{
		new Thread()
		{

			@Override
			public void run() {
				getMyAttention(GlobalUserInfo.USERID, startIndex, moreSize, friends);
				}			
		}.start();

	}

	/**
	 * Both branches send pageNum 0, so MyHandler clears the list before parsing the reply.
	 */
	void refresh()
	{

		new Thread()
		{
			@Override
			public void run() {
				int size = moreSize;
				int index = 0;
				if(startIndex==0)
				{
					size = moreSize;
					index = 0;
				}
				else
				{
					size = 200;
					index = 0;
				}

				getMyAttention(GlobalUserInfo.USERID,index, 
						size, 
						friends);
			}
			
		}.start();

	}

	/**
	 * Runs on a worker thread and does not touch views; every result goes back through handler. A
	 * reply uses what 0 with the page in arg1, and any failure uses what 4 with a toast text. The
	 * friendList argument is not read; parseFriend writes to the field directly.
	 */
	void getMyAttention(String id, final int start, final int size, ArrayList<Friend> friendList )
	{

		StringBuilder sb = new StringBuilder();
		sb.append(GlobalURL.GET_MYATTENTION_URL)
		.append("loginID=").append(id)
		.append("&siteCode=").append(GlobalUserInfo.USERSITECODE)
		.append("&loginToken=").append(GlobalUserInfo.USERTOKEN)
		.append("&pageSize=").append(size)
		.append("&pageNum=").append(start);

		try {
			String info = SendData.get(sb.toString());
			// Page 0 means a full reload, so the handler drops the old entries before the reply
			// is parsed. Any other page is merged into the list as it stands.
			handler.obtainMessage(0, start, 0, info).sendToTarget();
		} catch (ConnectTimeoutException e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "请求超时，请稍后重试";
			handler.sendMessage(msg);
		} catch (SocketTimeoutException e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "请求超时，请稍后重试";
			handler.sendMessage(msg);
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 4;
			msg.obj = "请求失败，请稍后重试";
			WtLog.e(TAG, e.toString());
			handler.sendMessage(msg);
			e.printStackTrace();
		} 
	}

	/**
	 * Called by MyHandler on the UI thread. Each entry in "info" becomes a Friend that is appended
	 * to friends if its id is new, and is inserted or updated in the DAO cache either way. A
	 * missing loginID, relation, userPic or userName throws JSONException, which the handler logs;
	 * rows parsed before that remain.
	 */
	public void parseFriend(JSONObject jsonObject) throws JSONException
	{
		JSONArray array = jsonObject.getJSONArray("info");
		for(int i = 0;i<array.length();i++)
		{
			Friend bean = new Friend();

			JSONObject obj = array.getJSONObject(i);
			bean.id = obj.getString("loginID");
			bean.status = obj.getString("relation");
			bean.userPic = obj.getString("userPic");
			bean.userName = obj.getString("userName");
			bean.type = "attention";
			// Builds a comma list of codes from the four boolean flags. For example, major and
			// level being true give "1,3,", which is trimmed to "1,3" and split into ["1","3"];
			// getView then shows the profession and level tags.
			StringBuilder builder = new StringBuilder();
			if(obj.optBoolean("major"))
			{
				builder.append("1,");
			}
			if(obj.optBoolean("center"))
			{
				builder.append("2,");
			}
			if(obj.optBoolean("level"))
			{
				builder.append("3,");
			}
			if(obj.optBoolean("grade"))
			{
				builder.append("4,");
			}
			// With no flag set there is no comma, so range and userRange stay unset and getView
			// shows no tags.
			if(builder.toString().contains(","))
			{
				builder.deleteCharAt(builder.lastIndexOf(","));
				bean.range = builder.toString();
				bean.userRange = builder.toString().split(",");
			}

			if(!isFriendExist(bean.id))
			{
				friends.add(bean);
			}
			
			// The cache is updated even for ids already in the list, so a repeated reply refreshes
			// the stored fields.
			if(dao!=null)
			{
				if(dao.isFriendExist(bean.id, "attention"))
				{
					dao.updateFriend(bean.id, bean, "attention");
				}
				else
				{
					dao.insertFriend(bean, "attention");
				}
			}
		}
	}

	/**
	 * The first call creates the adapter and attaches it to lv; later calls only notify it, since
	 * it reads friends directly.
	 */
	public void setAdapter()
	{
		if(adapter == null)
		{
			adapter = new MyListAdapter(MyAttentionActivity.this);
			lv.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}

		if(friends.size()>0)
		{
			// The next nextPage call sends pageNum equal to the last index of the list.
			startIndex = friends.size()-1;
			tv_none.setVisibility(View.GONE);
		}
		else
		{
			tv_none.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back:
			super.onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Reply from HomePageActivity started by an item click; resultCode 2001 with isAttntion
		// false means the account was unfollowed there, so its row is dropped locally.
		if(resultCode == 2001 && data!=null)
		{
			// The missing-extra default of true leaves the list unchanged.
			boolean isAttention = data.getBooleanExtra("isAttntion", true);
			if(!isAttention)
			{
				String id = data.getStringExtra("id");
				// Removal goes through the iterator so the loop can go on safely after a match.
				Iterator<Friend> it = friends.iterator();
				while(it.hasNext())
				{
					Friend friend = it.next();
					if(friend.id.equals(id))
					{
						Log.d(TAG, "att: id= "+id+", status = "+data.getStringExtra("status"));
						it.remove();
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);	
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);	

	}

	/**
	 * Static, with a weak reference, so a pending message does not keep a finished activity alive;
	 * messages that arrive after collection are ignored.
	 */
	static class MyHandler extends Handler
	{
		private WeakReference mActivity;

		MyHandler(MyAttentionActivity activity)
		{
			mActivity =new WeakReference(activity);
		}

		public void handleMessage(Message msg) {
			MyAttentionActivity activity=(MyAttentionActivity) mActivity.get();
			if(activity==null)return;

			super.handleMessage(msg);

			// The pull animation is ended for every message, success or error, so the list never
			// stays in its refreshing state.
			activity.list.onRefreshComplete();
			try {
				switch (msg.what) {
				case 0:
					activity.bar.setVisibility(View.GONE);
					JSONObject jsonObject = new JSONObject((String)msg.obj);
					if(jsonObject.optBoolean("success"))
					{
						// arg1 carries the requested page; only page 0 replaces the list.
						if(msg.arg1 == 0)
						{
							activity.friends.clear();
						}
						activity.parseFriend(jsonObject);
						activity.setAdapter();
					}
					else
					{
						// A reply whose success flag is not true empties the list and shows the
						// empty-state text.
						activity.friends.clear();
						activity.setAdapter();
						activity.tv_none.setVisibility(View.VISIBLE);
					}
					break;

				// Failure path: the toast text comes from getMyAttention. Cached rows whose ids
				// are not yet listed are then added, so a failed refresh keeps whatever was
				// already shown.
				case 4:
					activity.bar.setVisibility(View.GONE);
					WtToast.show(activity, msg.obj.toString());
					
					// fall back to the cached list
					if(activity.dao!=null)
					{
						ArrayList<Friend> list = (ArrayList<Friend>) activity.dao.getFriends("attention");
						for(Friend friend : list)
						{
							if(!activity.isFriendExist(friend.id))
							{
								activity.friends.add(friend);
							}
						}
						activity.setAdapter();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e("tag", e.toString());
			}
		};
	}

	/**
	 * Inner class that renders the activity's friends list, one recycled row per entry.
	 */
	class MyListAdapter extends BaseAdapter
	{
		private Context context;

		public MyListAdapter(Context context)
		{
			this.context = context;
		}

		public int getCount() 
		{
			return friends.size();
		}

		public Object getItem(int position) 
		{
			return friends.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// A new row caches its child views in a ViewHolder tag, so recycled rows skip
			// findViewById.
			if(convertView == null) 
			{
				holder = new ViewHolder();

				convertView = View.inflate(context, R.layout.item_tuijian_friend, null);

				holder.iv_attention = (ImageView)convertView.findViewById(R.id.iv_attention);
				holder.iv_head = (SmartImageView)convertView.findViewById(R.id.iv_head);
				holder.ll_guanzhu = (LinearLayout)convertView.findViewById(R.id.ll_guanzhu);
				holder.tv_attention = (TextView)convertView.findViewById(R.id.tv_attention);
				holder.tv_nick = (TextView)convertView.findViewById(R.id.tv_nick);
				holder.tv_same_prof = (TextView)convertView.findViewById(R.id.tv_same_prof);
				holder.tv_same_center = (TextView)convertView.findViewById(R.id.tv_same_center);
				holder.tv_same_level = (TextView)convertView.findViewById(R.id.tv_same_level);
				holder.tv_same_grade = (TextView)convertView.findViewById(R.id.tv_same_grade);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row may still show tags from an earlier friend, so all four are hidden
			// before this friend's codes are applied.
			holder.tv_same_prof.setVisibility(View.GONE);
			holder.tv_same_center.setVisibility(View.GONE);
			holder.tv_same_level.setVisibility(View.GONE);
			holder.tv_same_grade.setVisibility(View.GONE);
			final Friend friend = friends.get(position);
			if(StringUtils.isNotBlank(friend.userPic))
			{
				holder.iv_head.setImageUrl(friend.userPic, R.drawable.image1, R.drawable.image1);
			}
			else
			{
				holder.iv_head.setImageResource(R.drawable.image1);
			}
			holder.tv_nick.setText(friend.userName);

			// Maps the relation string to an icon, label and colour; any unknown or null status
			// falls to the plain "关注" style.
			if("MYFOLLOW".equals(friend.status))
			{
				holder.iv_attention.setImageResource(R.drawable.have_concern);
				holder.tv_attention.setText("已关注");
				holder.tv_attention.setTextColor(0xffafafaf);
			}
			else if("EACHFOLLOW".equals(friend.status))
			{
				holder.iv_attention.setImageResource(R.drawable.mutual_concern);
				holder.tv_attention.setText("互相关注");
				holder.tv_attention.setTextColor(0xffafafaf);
			}
			else if("FOLLOWME".equals(friend.status))
			{
				holder.iv_attention.setImageResource(R.drawable.concern);
				holder.tv_attention.setText("我的粉丝");
				holder.tv_attention.setTextColor(0xffff0000);
			}
			else
			{
				holder.iv_attention.setImageResource(R.drawable.concern);
				holder.tv_attention.setText("关注");
				holder.tv_attention.setTextColor(0xffff0000);
			}

			if(friend.userRange != null)
			{

				for(int i = 0;i<friend.userRange.length;i++)
				{
					// Codes come from parseFriend as "1" to "4"; any other code matches no case
					// and shows nothing.
					int r = Integer.parseInt(friend.userRange[i]);
					switch (r) {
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

					default:
						break;
					}
				}
			}
			else
			{
				holder.tv_same_prof.setVisibility(View.GONE);
				holder.tv_same_center.setVisibility(View.GONE);
				holder.tv_same_level.setVisibility(View.GONE);
				holder.tv_same_grade.setVisibility(View.GONE);
			}

			return convertView;
		}

		class ViewHolder
		{
			LinearLayout ll_guanzhu;
			TextView tv_nick;
			SmartImageView iv_head;
			ImageView iv_attention;
			TextView tv_same_prof;
			TextView tv_same_center;
			TextView tv_same_level;
			TextView tv_same_grade;
			TextView tv_attention;
		}
	}

}

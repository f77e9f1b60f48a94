/*
 * Shows the signed-in user's lesson announcements (type "1") in a list, lets the user check
 * entries and delete them, and replaces placeholder entries whose content is "notify" with details
 * fetched in the background. onCreate takes the list from the launching intent or from MessageDao,
 * sets the read flag of entries already stored, and posts code 5 to the static handler for each
 * placeholder. MyHandler runs on the main thread: 5 shows the progress bar and calls
 * getMessageDetail, whose worker thread answers with 11 (detail) or 12 (error text); 11 stores the
 * detail and reloads the list from the database, and 0 appends an entry. The edit button enables
 * checking; the delete button leaves edit mode and removes every entry collected in deleteMsgList
 * from the list and the database.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.MessageDetail;
import org.teldanix.bean.MessageInfo;
import org.teldanix.constant.GlobalURL;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.MessageDao;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.GetMessageDetail;

public class LessonMsgActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "LessonMsgActivity";
	LessonMsgAdapter adapter;
	/**
	 * Backs the adapter; the adapter reads this field on every call, so the reassignment in
	 * handler case 11 takes effect after notifyDataSetChanged.
	 */
	ArrayList lessonMsg;
	ListView lv_lessonmsg;
	private ImageButton edit;
	private ImageButton delete;
	ProgressBar bar;
	MessageDao dao;
	/**
	 * Only enables list item clicks; the adapter keeps its own flag for checkbox visibility, and
	 * onClick sets both.
	 */
	boolean isEdit = false;// 是否编辑状态
	/**
	 * Each add is guarded by contains, so an entry is held at most once even when the item click
	 * and the checkbox listener both fire.
	 */
	ArrayList<MessageInfo> deleteMsgList = new ArrayList<MessageInfo>();// 待删除的消息列表
	private boolean fromLogin = false;// 判断是不是由登录界面跳转过来的
	/**
	 * Replaced on every onCreate; the worker thread and the adapter post to it through this static
	 * field.
	 */
	public static Handler handler;

	private void back() {
		// After a login redirect, back goes to the main screen with the saved credentials. If
		// login is null, the screen just closes.
		if (fromLogin && GloableParameters.login != null) {
			if (GloableParameters.login != null) {
				Intent intent = new Intent(this, MainFragmentActivity.class);
				intent.putExtra("type", GloableParameters.login.type);
				intent.putExtra("id", GloableParameters.login.id);
				intent.putExtra("pass", GloableParameters.pass);
				intent.putExtra("token", GloableParameters.login.token);
				startActivity(intent);
				// Finishing after starting the main screen keeps this list off the back stack.
				finish();
			}
		} else {
			finish();
			super.onBackPressed();
		}
	}

	/**
	 * 根据得到的公告id，获取该公告详情，并显示到消息页面上
	 */
	final void getMessageDetail(final MessageInfo info) {
		new Thread() {

			@Override
			public void run() {
				if (GloableParameters.login != null) {
					MessageDetail messageDetail = GetMessageDetail.getMessageDetail(
							info.id, GloableParameters.login.type,
							info.typeId, GlobalURL.NOTIFY_CLICK_URL,
							LessonMsgActivity.this, handler);
					if (messageDetail != null) {
						// A detail with a date that fails StringUtils.isBlank gets the current time in
						// FORMAT_EASY, so the saved row always has a date.
						if (StringUtils.isBlank(messageDetail.getMsgDate()))
							messageDetail.setMsgDate(DateUtil.format(
									new Date(), DateUtil.FORMAT_EASY));
						Message message = Message.obtain();
						message.what = 11;// 获取详情成功
						message.obj = messageDetail;
						// typeId must be a decimal string or parseInt throws on the worker thread;
						// arg1 carries it back for case 11 to store on a new row.
						message.arg1 = Integer.parseInt(info.typeId);
						handler.sendMessage(message);
					} else {
						Message message = Message.obtain();
						message.what = 12;// 获取详情失败
						message.obj = "获取公告详情失败...";
						handler.sendMessage(message);
					}
				} else {
					// Without a login no request is made and the same failure text as a null
					// detail is shown.
					Message message = Message.obtain();
					message.what = 12;// 获取详情失败
					message.obj = "获取公告详情失败...";
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_list);
		// The handler must exist before the loop below, which posts code 5 to it.
		handler = new MyHandler(this);

		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
			// An existing dao is kept only when its name matches the current USERID; otherwise one
			// is opened for that user.
			if(dao ==null || !GlobalUserInfo.USERID.equals(dao.getName())){
				dao = new MessageDao(this, GlobalUserInfo.USERID);	
			}
		}

		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// Both extras are optional: "lessonList" is the serialized list to show and
			// "fromLogin" changes what back does.
			lessonMsg = (ArrayList) intent.getExtras().getSerializable("lessonList");
			fromLogin = intent.getExtras().getBoolean("fromLogin");
		}
		if (lessonMsg == null) {
			// dao is only created when USERID passes StringUtils.isNotBlank, so a launch
			// with no extras and no such user starts with an empty list.
			lessonMsg = dao != null ? dao.getAllMessageByType("1") : new ArrayList();// 教学公告是1
		}
		if (lessonMsg.size() > 0) {
			Iterator it = lessonMsg.iterator();
			while (it.hasNext()) {
				MessageInfo msg = (MessageInfo) it.next();
				// With no dao, entries are neither marked read nor sent for detail fetching here.
				if (dao != null) {
					if (dao.isMessageExist(msg.id)) {
						dao.updateReadStatus(msg.id, true);
					}
					if (msg.content.equals("notify")) {// 由通知传过来，在后台获取详情替换掉notify字符串
						Message message;
						message = Message.obtain();
						message.what = 5;// 获取公告详情
						message.obj = msg;
						handler.sendMessage(message);
					}
				}
			}
		}

		((ImageButton) findViewById(R.id.back)).setOnClickListener(this);
		edit = (ImageButton) findViewById(R.id.ib_edit);
		edit.setOnClickListener(this);
		delete = (ImageButton) findViewById(R.id.ib_delete);
		delete.setOnClickListener(this);
		bar = (ProgressBar) findViewById(R.id.bar);
		lv_lessonmsg = (ListView) findViewById(R.id.lv_lessonmsg);
		adapter = new LessonMsgAdapter(this);
		lv_lessonmsg.setAdapter(adapter);
		// Starts disabled so item clicks are ignored until the edit button turns on edit mode.
		lv_lessonmsg.setEnabled(isEdit);

		lv_lessonmsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isEdit) {
					MessageInfo msg = (MessageInfo) lessonMsg.get(position);
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_sysmsg);
					// setChecked also fires the checkbox listener set in getView, which makes the
					// same add or remove; the contains checks stop a double entry.
					if (checkBox.isChecked()) {
						checkBox.setChecked(false);
						if (deleteMsgList.contains(msg))
							deleteMsgList.remove(msg);
					} else {
						checkBox.setChecked(true);
						if (!deleteMsgList.contains(msg))
							deleteMsgList.add(msg);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			back();
			break;
		case R.id.ib_edit:
			isEdit = true;
			lv_lessonmsg.setEnabled(isEdit);
			edit.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			adapter.updateLv(true);
			break;
		case R.id.ib_delete:
			isEdit = false;
			lv_lessonmsg.setEnabled(isEdit);
			delete.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
			adapter.updateLv(false);
			// The delete button both confirms and leaves edit mode; checked entries leave the
			// in-memory list and, when a dao exists, the database.
			if (deleteMsgList.size() > 0) {
				Iterator it = deleteMsgList.iterator();
				while (it.hasNext()) {
					MessageInfo msg = (MessageInfo) it.next();
					lessonMsg.remove(msg);
					adapter.notifyDataSetChanged();
					if (dao != null)
						dao.deleteMsg(msg.id);
				}
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page timing is ended here and started again in onResume under the same TAG.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	class LessonMsgAdapter extends BaseAdapter {
		/**
		 * Drives checkbox visibility only; it is set through updateLv, which also redraws the
		 * rows.
		 */
		private boolean isEdit = false;// 是否编辑状态

		private Context context;

		public LessonMsgAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return lessonMsg.size();
		}

		@Override
		public Object getItem(int position) {
			return lessonMsg.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			final ViewHolder viewHolder;
			// A recycled row keeps its ViewHolder in the tag, so the child lookups run only once
			// per inflated row.
			if (converView == null) {
				converView = View.inflate(context, R.layout.item_sysmsg_list, null);
				viewHolder = new ViewHolder();
				viewHolder.cb_sysmsg = (CheckBox) converView
						.findViewById(R.id.cb_sysmsg);
				viewHolder.tv_date = (TextView) converView.findViewById(R.id.date);
				viewHolder.tv_title = (TextView) converView
						.findViewById(R.id.title);
				converView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) converView.getTag();
			}
			final MessageInfo message = (MessageInfo) lessonMsg
					.get(position);
			viewHolder.tv_date.setText(message.date);
			viewHolder.tv_title.setText(message.content);
			// While the content is still "notify", each bind of this row shows the failure text
			// and posts another code 5.
			if (message.content.equals("notify")) {// 由通知传过来，在后台获取详情替换掉notify字符串
				viewHolder.tv_title.setText("获取公告详情失败");
				Message message2;
				message2 = Message.obtain();
				message2.what = 5;// 获取公告详情
				message2.obj = message;
				LessonMsgActivity.handler.sendMessage(message2);
			}
			if (isEdit) {
				viewHolder.cb_sysmsg.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the checkbox's space in the row, unlike GONE.
				viewHolder.cb_sysmsg.setVisibility(View.INVISIBLE);
			}
			// The listener is replaced before setChecked below, so restoring a recycled row's
			// state changes deleteMsgList for this row's message and not for the one the row
			// showed before.
			viewHolder.cb_sysmsg
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								if (!deleteMsgList.contains(message)) {
									deleteMsgList.add(message);
								}
							} else {
								if (deleteMsgList.contains(message)) {
									deleteMsgList.remove(message);
								}
							}
						}
					});
			viewHolder.cb_sysmsg.setChecked(deleteMsgList.contains(message));
			return converView;
		}

		public void updateLv(boolean isEdit) {
			this.isEdit = isEdit;
			notifyDataSetChanged();
		}

	}

	/**
	 * Holds the activity weakly so queued messages do not keep a closed screen alive; once it has
	 * been collected, messages are dropped.
	 */
	static class MyHandler extends Handler {
		private final WeakReference mActivity;

		MyHandler(LessonMsgActivity activity) {
			super();
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LessonMsgActivity actvity = (LessonMsgActivity) mActivity.get();
			if (actvity == null) {
				return;
			} else {
				super.handleMessage(msg);
				// Any exception while handling a message is printed and that message is ignored.
				try {
					switch (msg.what) {
					case 0:// 添加到公告列表
						MessageInfo info = (MessageInfo) msg.obj;
						// Appends only entries not already in the list, then redraws.
						if (actvity.lessonMsg != null
								&& !actvity.lessonMsg.contains(info)) {
							actvity.lessonMsg.add(info);
							actvity.adapter.notifyDataSetChanged();
						}

						break;
					case 5:// 获取公告详情
						MessageInfo info1 = (MessageInfo) msg.obj;
						actvity.bar.setVisibility(View.VISIBLE);
						actvity.getMessageDetail(info1);
						break;

					case 11:// 获取详情成功
						actvity.bar.setVisibility(View.GONE);
						MessageDetail messageDetail = (MessageDetail) msg.obj;
						// The typeId goes back to text through an int, so "1" stays "1" but "01"
						// would become "1".
						String typeId = String.valueOf(msg.arg1);
						if (messageDetail != null) {
							// A stored message is updated; an unknown one is inserted already
							// marked read with the fetched fields.
							if (actvity.dao != null) {
								// This reads the dao of the activity held by the weak
								// reference.
								if (actvity.dao.isMessageExist(messageDetail
										.getMsgId())) {
									actvity.dao.updateMessageInfo(messageDetail,
											false);
								} else {
									MessageInfo msg1 = new MessageInfo();
									msg1.id = messageDetail.getMsgId();
									msg1.date = messageDetail.getMsgDate();
									msg1.author = messageDetail.getMsgAuthor();
									msg1.content = messageDetail.getMsgContent();
									msg1.isRead = true;
									msg1.title = messageDetail.getMsgTitle();
									msg1.typeId = typeId;//类型id
									actvity.dao.insert(msg1);
								}
							}
							// With an adapter present the whole list is reloaded from the database
							// for type "1", which replaces any list passed in the intent.
							if (actvity.adapter == null) {
								actvity.adapter = actvity.new LessonMsgAdapter(actvity);
								actvity.lv_lessonmsg.setAdapter(actvity.adapter);
							} else {
								actvity.lessonMsg = actvity.dao
										.getAllMessageByType("1");
								actvity.adapter.notifyDataSetChanged();
							}
						}
						break;
					case 12:// 获取详情失败
						Toast.makeText(actvity, msg.obj.toString(),
								Toast.LENGTH_SHORT).show();
						// Hides the progress bar shown by case 5 after the failure toast.
						actvity.bar.setVisibility(View.GONE);
						break;
					}
				} catch (final Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Caches a row's child views so getView avoids findViewById on recycled rows.
	 */
	static class ViewHolder {
		public TextView tv_title;
		public TextView tv_date;
		public CheckBox cb_sysmsg;
	}

}

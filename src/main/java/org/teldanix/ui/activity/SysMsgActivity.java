/*
 * Shows a list of system messages with an edit mode for batch deletion, taking the list from an
 * intent extra or from a per-user MessageDao. onCreate builds the list, marks stored messages read
 * and posts U_Notice for each entry whose content is "notify". The static handler (a MyHandler)
 * then shows the progress bar and calls getMessageDetail, which fetches on a worker thread and
 * posts U_ToastNotice or U_ToastError back. On U_ToastNotice the detail is written to the dao and
 * the list is reloaded from it. sysMsg and deleteMsgList are shared by the adapter, the item and
 * button listeners and the handler, all of which run on the main thread.
 */
package org.teldanix.ui.activity;

import android.app.Activity;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.content.Context;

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
import org.teldanix.ui.fragment.MessageListFragment;
import org.teldanix.utils.DateUtil;
import org.teldanix.utils.GetMessageDetail;

public class SysMsgActivity extends Activity implements OnClickListener {
	protected static final String TAG = "SysMsgActivity";
	/**
	 * Static so that item binding and the worker thread can post to it; each onCreate reassigns
	 * it, so it points to the MyHandler of the most recently created instance.
	 */
	public static Handler handler;
	/**
	 * Raw list of MessageInfo; it stays null until onCreate fills it from the "sysList" extra or
	 * from the dao.
	 */
	ArrayList sysMsg;
	MessageDao dao;
	ListView lv_sysmsg;
	SysMsgAdapter adapter;
	ProgressBar bar;
	private ImageButton edit;
	private ImageButton delete;
	/**
	 * Messages checked for deletion; row checkboxes and item clicks keep it in sync, and the
	 * delete button consumes it.
	 */
	ArrayList deleteMsgList = new ArrayList();
	/**
	 * True while checkboxes are shown; it also decides whether the ListView is enabled, matching
	 * the isEdit check in the item click listener.
	 */
	boolean isEdit = false;
	/**
	 * Read from the "fromLogin" extra; back() uses it to choose between opening the main screen
	 * and simply closing.
	 */
	private boolean fromLogin = false;

	/**
	 * Binds rows straight from the activity's sysMsg, so any change to or replacement of that list
	 * only appears after notifyDataSetChanged.
	 */
	class SysMsgAdapter extends BaseAdapter {
		private Context context;

		public SysMsgAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return sysMsg.size();
		}

		@Override
		public Object getItem(int position) {
			return sysMsg.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Kept apart from the activity's isEdit; only updateLv changes it, and it controls
		 * checkbox visibility on every bind.
		 */
		private boolean isEdit = false;

		public void updateLv(boolean isEdit) {
			this.isEdit = isEdit;
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_sysmsg_list,
						null);
				holder = new ViewHolder();
				holder.cb_sysmsg = (CheckBox) convertView
						.findViewById(R.id.cb_sysmsg);
				holder.tv_date = (TextView) convertView.findViewById(R.id.date);
				holder.tv_title = (TextView) convertView
						.findViewById(R.id.title);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final MessageInfo info = (MessageInfo) sysMsg.get(position);
			holder.tv_date.setText(info.date);
			holder.tv_title.setText(info.content);

			// Each bind of a row whose content is "notify" posts U_Notice, which shows the bar and
			// starts a detail fetch; the row shows the failure text until the list is reloaded
			// from the dao.
			if (info.content.equals("notify")) {
				holder.tv_title.setText("获取公告详情失败");
				Message msg = Message.obtain();
				msg.what = U_Notice;
				msg.obj = info;
				handler.sendMessage(msg);
			}
			if (isEdit)
				holder.cb_sysmsg.setVisibility(View.VISIBLE);
			else
				holder.cb_sysmsg.setVisibility(View.INVISIBLE);
			// The old listener is detached before setChecked so that restoring a recycled row's
			// state does not fire the previous row's listener and add or remove the wrong message.
			holder.cb_sysmsg.setOnCheckedChangeListener(null);
			// Check state comes from deleteMsgList rather than from the recycled view, so a
			// selection survives scrolling.
			holder.cb_sysmsg.setChecked(deleteMsgList.contains(info));
			holder.cb_sysmsg
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								if (!deleteMsgList.contains(info)) {
									deleteMsgList.add(info);
								}
							} else {
								if (deleteMsgList.contains(info)) {
									deleteMsgList.remove(info);
								}
							}
						}
					});
			return convertView;
		}

	}

	static class ViewHolder {
		CheckBox cb_sysmsg;
		TextView tv_title;
		TextView tv_date;
	}

	/**
	 * what codes for MyHandler; a message with any other code falls through the switch and is
	 * ignored.
	 */
	private static final int U_SysMsg = 0;
	private static final int U_Notice = 5;
	private static final int U_ToastNotice = 11;
	private static final int U_ToastError = 12;

	/**
	 * 获取公告详情
	 * 
	 * @param info
	 */
	final void getMessageDetail(final MessageInfo info) {
		// Runs the fetch off the main thread; each branch ends by posting U_ToastNotice with the
		// detail or U_ToastError with a failure text.
		new Thread() {
			public void run() {
				// Without a login no request is made, and the error message is posted.
				if (GloableParameters.login != null) {
					MessageDetail detail = GetMessageDetail.getMessageDetail(
							info.id, GloableParameters.login.type, info.typeId,
							GlobalURL.NOTIFY_CLICK_URL, SysMsgActivity.this,
							handler);
					if (detail != null) {
						String date = detail.getMsgDate();
						// A blank date is replaced by the current time in DateUtil.FORMAT_EASY, so
						// the record stored by the handler has a date.
						if (StringUtils.isBlank(date))
							detail.setMsgDate(DateUtil.format(new Date(),
									DateUtil.FORMAT_EASY));

						Message msg = Message.obtain();
						msg.what = U_ToastNotice;
						msg.obj = detail;
						// typeId travels as arg1 and the handler turns it back into a string; it
						// must parse as an int, or parseInt throws on this worker thread.
						msg.arg1 = Integer.parseInt(info.typeId);
						handler.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = U_ToastError;
						msg.obj = "获取公告详情失败...";
						handler.sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = U_ToastError;
					msg.obj = "获取公告详情失败...";
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sysmsg_list);
		// Created here on the main thread, so its messages are handled on the main looper.
		handler = new MyHandler(this);

		// dao is created only when USERID passes StringUtils.isNotBlank. If it is never created and no "sysList"
		// extra arrives, the list starts empty.
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID))
			if (dao == null
					|| !GlobalUserInfo.USERID.equals(dao.getName())) {
				// An existing dao is kept only when it was opened for the same user id.
				dao = new MessageDao(this, GlobalUserInfo.USERID);
			}

		// Extras take priority, but "sysList" may be absent, leaving sysMsg null for the fallback
		// below.
		if (getIntent() != null && getIntent().getExtras() != null) {
			sysMsg = (ArrayList) getIntent().getExtras().getSerializable(
					"sysList");
			fromLogin = getIntent().getExtras().getBoolean("fromLogin");
		}

		if (sysMsg == null)
			sysMsg = dao != null ? dao.getAllMessageByType("1") : new ArrayList();
		edit = (ImageButton) findViewById(R.id.ib_edit);
		// With an empty list the edit button is hidden, so edit mode cannot be entered.
		if (sysMsg.size() > 0) {
			Iterator msgIterator = sysMsg.iterator();
			while (msgIterator.hasNext()) {
				MessageInfo sysMsgInfo = (MessageInfo) msgIterator.next();

				// Without a dao nothing is marked read and no fetch is posted from here, although
				// getView still posts one when a "notify" row is bound.
				if (dao != null) {
					// Only messages already stored are marked read; ones that came from the extra
					// and are not stored are left as they are.
					if (dao.isMessageExist(sysMsgInfo.id))
						dao.updateReadStatus(sysMsgInfo.id, true);

					if (sysMsgInfo.content.equals("notify")) {
						Message msg = Message.obtain();
						msg.what = U_Notice;
						msg.obj = sysMsgInfo;
						handler.sendMessage(msg);
					}
				}
			}
		} else {
			edit.setVisibility(View.GONE);
		}

		((ImageButton) findViewById(R.id.back)).setOnClickListener(this);
		edit.setOnClickListener(this);
		delete = (ImageButton) findViewById(R.id.ib_delete);
		delete.setOnClickListener(this);
		bar = (ProgressBar) findViewById(R.id.bar);
		lv_sysmsg = (ListView) findViewById(R.id.lv_sysmsg);
		adapter = new SysMsgAdapter(this);
		lv_sysmsg.setAdapter(adapter);
		lv_sysmsg.setEnabled(isEdit);
		lv_sysmsg.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggles the row's checkbox; its listener updates deleteMsgList too, and the
				// contains checks here keep the list free of duplicates.
				if (isEdit) {
					MessageInfo info = (MessageInfo) sysMsg.get(position);
					Log.i(TAG, info.toString());
					CheckBox cb = (CheckBox) view
							.findViewById(R.id.cb_sysmsg);
					if (cb.isChecked()) {
						cb.setChecked(false);
						if (deleteMsgList.contains(info))
							deleteMsgList.remove(info);
					} else {
						cb.setChecked(true);
						if (!deleteMsgList.contains(info))
							deleteMsgList.add(info);
					}
				}
			}
		});

		// Sends code 19 to the message list fragment's handler, but only if that handler exists.
		if (MessageListFragment.handler != null) {
			MessageListFragment.handler.sendEmptyMessage(19);
		}
	}

	/**
	 * Holds the activity weakly so a queued message does not keep a finished activity alive;
	 * messages that arrive after it has been collected are dropped.
	 */
	class MyHandler extends Handler {
		private final WeakReference mActivity;

		MyHandler(SysMsgActivity activity) {
			mActivity = new WeakReference<SysMsgActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final SysMsgActivity activity = (SysMsgActivity) mActivity.get();
			if (activity == null)
				return;
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case U_SysMsg:// 接收系统通知
					MessageInfo info = (MessageInfo) msg.obj;
					// A pushed message is appended unless an equal one is already listed.
					if (sysMsg != null && !sysMsg.contains(info)) {
						sysMsg.add(info);
						activity.adapter.notifyDataSetChanged();
					}
					break;
				case U_Notice:
					MessageInfo noticeInfo = (MessageInfo) msg.obj;
					// The bar stays visible for the whole fetch; U_ToastNotice or U_ToastError
					// hides it again.
					activity.bar.setVisibility(View.VISIBLE);
					activity.getMessageDetail(noticeInfo);
					break;
				case U_ToastNotice:// 显示公告详情
					activity.bar.setVisibility(View.GONE);
					MessageDetail detail = (MessageDetail) msg.obj;
					String type = String.valueOf(msg.arg1);
					if (detail != null) {
						// An existing record is updated from the detail; otherwise a new record
						// marked read is built from it, with the typeId taken from arg1.
						if (activity.dao != null) {
							if (dao.isMessageExist(detail
									.getMsgId()))
								activity.dao.updateMessageInfo(detail,
										false);
							else {
								MessageInfo minfo = new MessageInfo();
								minfo.id = detail.getMsgId();
								minfo.date = detail.getMsgDate();
								minfo.author = detail.getMsgAuthor();
								minfo.content = detail.getMsgContent();
								minfo.isRead = true;
								minfo.title = detail.getMsgTitle();
								minfo.typeId = type;
								activity.dao.insert(minfo);
							}
						}
						if (activity.adapter == null) {
							activity.adapter = new SysMsgAdapter(activity);
							activity.lv_sysmsg.setAdapter(adapter);
						} else {
							// Reloading replaces sysMsg with the stored type "1" messages, so
							// entries that came only from the intent extra and were never stored
							// leave the view.
							activity.sysMsg = dao
									.getAllMessageByType("1");
							activity.adapter.notifyDataSetChanged();
						}
					}
					break;
				case U_ToastError:
					Toast.makeText(activity, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					activity.bar.setVisibility(View.GONE);
					break;
				}
			} catch (Exception e) {
				// An exception thrown while handling, such as a failed cast, is printed and the
				// message is dropped.
				e.printStackTrace();
			}
		}
	}

	/**
	 * When opened from login, goes on to the main screen using the stored login credentials. If
	 * login is null there, the screen just closes.
	 */
	private void back() {
		if (fromLogin && GloableParameters.login != null) {
			if (GloableParameters.login != null) {
				Intent intent = new Intent(SysMsgActivity.this,
						MainFragmentActivity.class);
				intent.putExtra("type", GloableParameters.login.type);
				intent.putExtra("id", GloableParameters.login.id);
				intent.putExtra("pass", GloableParameters.pass);
				intent.putExtra("token", GloableParameters.login.token);
				startActivity(intent);
				this.finish();
			}
		} else {
			this.finish();
			// Calls the superclass back handling directly, because this class's onBackPressed
			// would route straight back into back().
			super.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// 判断是否从登陆页面发出的系统消息页面
		back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			back();
			break;
		case R.id.ib_edit: {
			// Entering edit mode swaps the edit button for delete, enables the list and redraws
			// rows with checkboxes.
			isEdit = true;
			lv_sysmsg.setEnabled(isEdit);
			edit.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			adapter.updateLv(true);
			break;
		}
		case R.id.ib_delete: {
			// The delete button leaves edit mode, then removes every checked message from the list
			// and, when a dao exists, from the database.
			isEdit = false;
			lv_sysmsg.setEnabled(isEdit);
			delete.setVisibility(View.GONE);
			edit.setVisibility(View.VISIBLE);
			adapter.updateLv(false);
			if (deleteMsgList.size() > 0)
				for (Object object : deleteMsgList) {
					MessageInfo msg = (MessageInfo) object;
					sysMsg.remove(msg);
					adapter.notifyDataSetChanged();
					if (dao != null)
						dao.deleteMsg(msg.id);
				}
			break;
		}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page timing; onPageEnd here pairs with the onPageStart in onResume.
		MobclickAgent.onPageEnd("SysMsgActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SysMsgActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}
}

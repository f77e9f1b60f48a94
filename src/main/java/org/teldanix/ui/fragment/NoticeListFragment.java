/*
 * Shows bulletin-type messages in a pull-to-refresh list, seeded either from a list passed in the
 * arguments or from a MsgEngine request for TYPE. Tapping an item marks it read, broadcasts that,
 * stores the read state through MessageDao and opens one of two detail activities. Other screens
 * reach the latest instance through the static handler to push a network-failure fallback, loaded
 * content or unread resets. Whenever infoCurrent is set, clicks, adapter updates and handler
 * lookups read its message list instead of infos. Leaving sends code 13 with infoCurrent to
 * MessageListFragment's handler.
 */
package org.teldanix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.MessageInfo;
import org.teldanix.bean.MessagesInfo;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.MessageDao;
import org.teldanix.engine.MsgEngine;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.ui.activity.MessageActivity;
import org.teldanix.ui.activity.MessageOldActivity;
import org.teldanix.ui.adapter.MessageListAdapter;
import org.teldanix.utils.BeanFactory;
import org.teldanix.utils.WtLog;
import org.teldanix.utils.WtToast;
import org.teldanix.jalnorio.log.JalnorioLog;

/** 通知公告列表 */
@Deprecated
public class NoticeListFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "NoticeListFragment";
	/**
	 * Reassigned on every onCreateView, so it always targets the most recently created view's
	 * fragment; NoticeHandler holds that fragment only weakly.
	 */
	public static Handler handler;

	private boolean fromNoti;
	private String type; // 类型
	private MsgEngine engine; // 数据引擎
	/**
	 * Filled from the full list of a successful request, or from the dao on handler code 4; clicks
	 * read it only while infoCurrent is null.
	 */
	public ArrayList infos; // 列表数据
	ListView listView; // 列表视图
	/**
	 * Non-null only when onCreate received a non-empty "noticeList" argument.
	 */
	MessagesInfo infoCurrent;

	private View view; // 视图
	ProgressBar bar;// 进度条数据加载
	PullToRefreshListView pullListView; // 刷新控件
	TextView tip; // 当没数据时显示提示文字
	MessageListAdapter adapter; // 列表的适配器
	/** 数据库管理 */
	MessageDao dao;
	/** 通知：公告 */
	private static final String TYPE = "bulletin";
	/**
	 * Static, so it is shared by all instances: true from onCreate until onDestroy or the back
	 * button.
	 */
	public static boolean isRun = false;
	private onNoticeFragBackListener listener;

	/** 从通知页面，按了返回键时 */
	interface onNoticeFragBackListener {

		void back();
	}

	public NoticeListFragment() {
	}

	/**
	 * With a non-empty list, onCreate wraps it in infoCurrent and onCreateView shows it without a
	 * first request.
	 */
	public static NoticeListFragment newInstance(String type, ArrayList infos) {
		NoticeListFragment fragment = new NoticeListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putSerializable("noticeList", infos);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * With fromNoti true, onCreate resets MessageListFragment.current to 0 and back() swaps in a
	 * MessageListFragment instead of calling the listener.
	 */
	public static NoticeListFragment newInstance(String type, boolean fromNoti) {
		NoticeListFragment fragment = new NoticeListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putBoolean("fromNoti", fromNoti);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onDestroy() {
		isRun = false;
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		handler = new NoticeHandler(this);
		// The dao is rebuilt only when the user id is non-blank and differs from the dao's name; a
		// blank id keeps the old or null dao, and every dao step below then skips on null.
		if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
			if (dao == null || !GlobalUserInfo.USERID.equals(dao.getName())) {
				dao = new MessageDao(getActivity(), GlobalUserInfo.USERID);
			}
		}
		// 加载页面
		if (view == null) {
			engine = (MsgEngine) BeanFactory.getImpl(MsgEngine.class);
			view = inflater.inflate(R.layout.activity_notice_list, null);
			pullListView = (PullToRefreshListView) view.findViewById(R.id.lv_notice);
			bar = (ProgressBar) view.findViewById(R.id.bar);
			tip = (TextView) view.findViewById(R.id.text);
			((ImageButton) view.findViewById(R.id.back)).setOnClickListener(this);
			// 刷新
			pullListView.setOnRefreshListener(new OnRefreshListener() {

				@Override
				public void onRefresh(PullToRefreshBase refreshView) {
					String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					requestData();
				}
			});
			listView = pullListView.getRefreshableView();
			// A preloaded non-empty list is shown with no request; otherwise data is requested,
			// with the progress bar shown only when infoCurrent is null.
			if (infoCurrent != null) {
				if (infoCurrent.message != null && infoCurrent.message.size() > 0) {
					if (adapter == null) {
						adapter = new MessageListAdapter(getActivity(), infoCurrent.message, "\u901a\u77e5\u516c\u544a");
						listView.setAdapter(adapter);
					} else {
						adapter.update(infoCurrent.message);
					}
				} else {
					bar.setVisibility(View.GONE);
					requestData();
				}
			} else {
				bar.setVisibility(View.VISIBLE);
				requestData();
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MessageInfo i = null;
					if (infoCurrent != null) {
						// The pull-to-refresh list keeps its header row at position 0, so tapping
						// the first message arrives as position 1 and reads index 0.
						i = (MessageInfo) infoCurrent.message.get(position - 1);
					} else {
						i = (MessageInfo) infos.get(position - 1);
					}
					// For an unread item with blank or "notify" content, the old detail screen
					// opens with only the id and the method returns before the dao update; unread
					// items with content are stored as read and fall through.
					if (i.isRead == false) {
						i.isRead = true;
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						view.findViewById(R.id.iv_new).setVisibility(View.INVISIBLE);
						// 广播消息已读
						if (getActivity() != null) {
							Intent intent = new Intent("com.jalnorio.whatyschool.news");
							getActivity().sendBroadcast(intent);
						}
						if (StringUtils.isBlank(i.content) || "notify".equals(i.content)) {
							Intent intent = new Intent(getActivity(), MessageOldActivity.class);
							intent.putExtra("msgPush", i.id);
							intent.putExtra("msgType", i.typeId);
							startActivity(intent);
							return;
						} else {
							view.findViewById(R.id.iv_new).setVisibility(View.INVISIBLE);
							if (dao != null) {
								dao.updateReadStatus(i.id, i.isRead);
							}
						}
					}

					// Reached for read items and for unread items that have content; blank or
					// "notify" content opens MessageActivity by id, anything else passes all
					// fields to MessageOldActivity.
					if (StringUtils.isBlank(i.content) || "notify".equals(i.content)) {
						Intent intent = new Intent(getActivity(), MessageActivity.class);
						intent.putExtra("bulletinID", i.id);
						intent.putExtra("msgType", i.typeId);
						startActivity(intent);
					} else {
						Intent intent = new Intent(getActivity(), MessageOldActivity.class);
						intent.putExtra("title", i.title);
						intent.putExtra("date", i.date);
						intent.putExtra("author", i.author);
						intent.putExtra("content", i.content);
						intent.putExtra("msgType", i.typeId);
						startActivity(intent);
					}
				}
			});
		}
		// 缓存的view需要判断是否已经被加载过parent. 如果有parent需要从parent删除，要不然会发生这个view已经有parent就添加失败
		else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads "fromNoti", "type" and "noticeList" from the arguments; a missing Bundle leaves fromNoti
		// false and type null.
		isRun = true;
		ArrayList list = null;
		if (getArguments() != null) {
			fromNoti = getArguments().getBoolean("fromNoti");
			type = getArguments().getString("type");
			list = (ArrayList) getArguments().getSerializable("noticeList");
		}
		// A list that is null or empty leaves infoCurrent null, so onCreateView shows the bar and
		// requests data.
		if (fromNoti) {
			MessageListFragment.current = 0;
		}
		if (list != null && list.size() > 0) {
			infoCurrent = new MessagesInfo();
			infoCurrent.message = list;
		}
	}

	/** 请求通知公告 */
	final void requestData() {
		// The callback hides the bar and ends the refresh animation before handling the result
		// code, so both stop on every outcome.
		engine.getMessages(new SimpleAnalyzeBackBlock() {

			@Override
			public void OnAnalyzeBackBlock(StateResult stateResult, List list) {
				super.OnAnalyzeBackBlock(stateResult, list);
				bar.setVisibility(View.GONE);
				bar.setVisibility(View.GONE);
				pullListView.onRefreshComplete();

				if (stateResult.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_NETWORK_FAILURE)) {
					WtToast.show(getActivity(), "\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38!", 200);
				} else if (stateResult.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_FAILURE)) {
					WtToast.show(getActivity(), "\u83b7\u53d6\u6570\u636e\u5931\u8d25!", 200);
				} else if (stateResult.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_SUCCESS)) {
					// 结果是[未读, 全部]两个列表
					infos = (ArrayList) list.get(1);

					// "0" is used as the adapter type only when the adapter does not exist yet.
					setMsgAdapter(infos, "0");
					// Code 13 is the same message back() sends, carrying infoCurrent, which may be
					// null.
					if (MessageListFragment.handler != null) {
						MessageListFragment.handler.obtainMessage(13, infoCurrent).sendToTarget();
					}
				} else if (stateResult.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_EMPTY)) {
					// An empty result only shows the tip; the list and adapter keep their previous
					// contents.
					tip.setVisibility(View.VISIBLE);
				}
			}
		}, TYPE);
	}

	/** 设置通知公告列表的适配器 */
	final void setMsgAdapter(List list, String type) {
		// When the adapter already exists and infoCurrent is set, update receives
		// infoCurrent.message and not the new list, so a preloaded list stays on screen after a
		// refresh.
		tip.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		if (adapter == null) {
			adapter = new MessageListAdapter(getActivity(), (ArrayList) list, type);
			listView.setAdapter(adapter);
		} else {
			adapter.update(infoCurrent != null ? infoCurrent.message : (ArrayList) list);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back button registers this fragment as its click listener.
		switch (v.getId()) {
			case R.id.back :
				isRun = false;
				back();
				break;
		}
	}

	private void back() {
		// The code-13 message goes out before the fragment is swapped or the listener runs, so
		// MessageListFragment gets infoCurrent first.
		Message msg = Message.obtain();
		msg.what = 13;
		msg.obj = infoCurrent;
		if (MessageListFragment.handler != null) {
			MessageListFragment.handler.sendMessage(msg);
		}
		if (this.fromNoti) {
			// The replacement MessageListFragment receives the stored type, and commit() schedules
			// the swap rather than running it at once.
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, MessageListFragment.newInstance("\u6d88\u606f\u516c\u544a", type)).commit();
		} else if (listener != null) {
			listener.back();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("NoticeListFragment");
		JalnorioLog.LoadAnalyze(getActivity(), "NoticeListFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("NoticeListFragment");
		JalnorioLog.EndAnalyze(getActivity(), "NoticeListFragment");
	}

	/**
	 * The listener is used only by back() when fromNoti is false; if none is set, that path does
	 * nothing more.
	 */
	public void setOnBackListener(onNoticeFragBackListener listener) {
		this.listener = listener;
	}

	/** 通知公告页的Handler */
	static class NoticeHandler extends Handler {

		/**
		 * A weak reference lets a destroyed fragment be collected even though the static handler
		 * field lives on; messages that arrive after that are ignored.
		 */
		private final WeakReference mActivity;

		NoticeHandler(NoticeListFragment activity) {
			mActivity = new WeakReference(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			NoticeListFragment activity = (NoticeListFragment) mActivity.get();
			if (activity != null) {
				super.handleMessage(msg);
				int what = msg.what;
				try {
					switch (what) {
						// Code 4 ends the loading state, shows a toast and, when a dao exists,
						// replaces infos with the cached messages of type "0".
						case 4 :
							activity.bar.setVisibility(View.GONE);
							activity.pullListView.onRefreshComplete();

							WtToast.show(activity.getActivity(), "\u5f53\u524d\u7f51\u7edc\u4e0d\u7ed9\u529b\u54e6");
							if (activity.dao != null) {
								activity.infos = activity.dao.getAllMessageByType("0");
								if (activity.adapter == null) {
									activity.adapter = new MessageListAdapter(activity.getActivity(), activity.infos, "\u901a\u77e5\u516c\u544a");
									activity.listView.setAdapter(activity.adapter);
								} else {
									activity.adapter.update(activity.infos);
								}
							}
							break;
						// Code 5 carries the MessageInfo the detail screens loaded; the first item with
						// the same id gets its content and is marked read.
						case 5 :
							// 更新对应消息的内容和已读状态
							MessageInfo detail = (MessageInfo) msg.obj;
							// Same precedence as clicks: infoCurrent's list is searched when
							// present, otherwise infos, and the search stops at the first id
							// match.
							if (activity.infoCurrent != null && activity.infoCurrent.message != null) {
								for (Object item : activity.infoCurrent.message) {
									MessageInfo info = (MessageInfo) item;
									if (detail.id.equals(info.id)) {
										info.content = detail.content;
										info.isRead = true;
										activity.adapter.notifyDataSetChanged();
										break;
									}
								}
							} else {
								if (activity.infos != null) {
									for (Object item : activity.infos) {
										MessageInfo info = (MessageInfo) item;
										if (detail.id.equals(info.id)) {
											info.content = detail.content;
											info.isRead = true;
											activity.adapter.notifyDataSetChanged();
											break;
										}
									}
								}
							}
							break;
						// Code 8 carries a message id; a blank id counts as read, and with no dao
						// nothing changes.
						case 8 : {
							String id = (String) msg.obj;
							if (activity.dao != null) {
								boolean isRead = StringUtils.isNotBlank(id) ? activity.dao.isMessageRead(id) : true;
								// Only when the dao reports the id as unread is the first matching
								// item flipped back to unread, re-showing its new-message mark.
								if (!isRead) {
									if (activity.infoCurrent != null && activity.infoCurrent.message != null) {
										for (Object item : activity.infoCurrent.message) {
											MessageInfo info = (MessageInfo) item;
											if (id.equals(info.id)) {
												info.isRead = false;
												activity.adapter.notifyDataSetChanged();
												break;
											}
										}
									} else {
										if (activity.infos != null) {
											for (Object item : activity.infos) {
												MessageInfo info = (MessageInfo) item;
												if (id.equals(info.id)) {
													info.isRead = false;
													activity.adapter.notifyDataSetChanged();
													break;
												}
											}
										}
									}
								}
							}
						}
							break;
					}
				} catch (Exception e) {
					// Any exception thrown while handling is logged and the message is dropped, so
					// the handler keeps running.
					WtLog.i("NoticeListFragment", "exception:" + e.toString());
				}
			}
		}

	}
}

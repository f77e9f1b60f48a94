package org.teldanix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import java.util.List;

import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.engine.MsgEngine;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;
import org.teldanix.jalnorio.log.JalnorioLog;
import org.teldanix.ui.fragment.interfaces.OnFragmentBackListener;
import org.teldanix.utils.BeanFactory;

/**
 * 消息：通知公告、系统消息、动态消息三个栏目及各自的未读数；点开的栏目列表显示在本页之上，返回键关闭它。
 */
public class MessageListFragment extends Fragment implements View.OnClickListener,
		OnFragmentBackListener, DynamicFragment.OnDynamicBackListener {

	private static final String TAG = "MessageListFragment";
	/** what 取值：0 通知公告，1 系统消息，3 动态消息 */
	private static final String[] FLAGS = { "Notice", "sysMsg", "", "Dynamic" };
	/** 各栏目的未读数，下标同 what */
	static final int[] unread = new int[4];
	/** 打开的栏目（0、1、3），-1 为没有打开 */
	public static int current = -1;
	public static Handler handler;
	static MessageListFragment shown;

	/** 未读数变化：what=栏目，arg1=未读数。推送随时会到，所以类加载时就建好。 */
	public static Handler msgControlHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what < 0 || msg.what >= unread.length || FLAGS[msg.what].length() == 0)
				return;
			unread[msg.what] = msg.arg1;
			if (shown != null && shown.view != null)
				shown.showUnread();
			// 通知主界面“消息”页签的红点
			Intent intent = new Intent(GlobalUserInfo.USERSITECODE + ".newmsgs");
			intent.putExtra("type", FLAGS[msg.what]);
			intent.putExtra("unread", msg.arg1 > 0);
			if (GlobalParams.application != null)
				GlobalParams.application.sendBroadcast(intent);
		}
	};

	private View view;
	private TextView[] tvNum = new TextView[4];
	private Fragment child;
	private String title, type;
	private MsgEngine engine;

	public static MessageListFragment newInstance(String title, String type) {
		MessageListFragment f = new MessageListFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("type", type);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getArguments().getString("title");
		type = getArguments().getString("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		shown = this;
		handler = new MyHandler(this);
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_message_list, container, false);
			((TextView) view.findViewById(R.id.tv_title)).setText(title);
			view.findViewById(R.id.rl_notice).setOnClickListener(this);
			view.findViewById(R.id.rl_sys).setOnClickListener(this);
			view.findViewById(R.id.rl_dynamic).setOnClickListener(this);
			tvNum[0] = (TextView) view.findViewById(R.id.tv_notice_num);
			tvNum[1] = (TextView) view.findViewById(R.id.tv_sys_num);
			tvNum[3] = (TextView) view.findViewById(R.id.tv_dynamic_num);
			engine = (MsgEngine) BeanFactory.getImpl(MsgEngine.class);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}
		showUnread();
		requestUnread();
		if (current == 0 && child == null)
			open(0);
		return view;
	}

	final void showUnread() {
		for (int i = 0; i < tvNum.length; i++) {
			if (tvNum[i] != null) {
				tvNum[i].setText(String.valueOf(unread[i]));
				tvNum[i].setVisibility(unread[i] > 0 ? View.VISIBLE : View.GONE);
			}
		}
	}

	/** 向服务器要三个栏目的未读数 */
	final void requestUnread() {
		String[] msgTypes = { "bulletin", "system" };
		for (int i = 0; i < msgTypes.length; i++) {
			final int what = i;
			engine.getMessages(new SimpleAnalyzeBackBlock() {
				@Override
				public void OnAnalyzeBackBlock(StateResult result, List list) {
					super.OnAnalyzeBackBlock(result, list);
					if (result.getResultCode().equals(CommonResult.ResultCode.RESULT_CODE_SUCCESS)) {
						msgControlHandler.obtainMessage(what, ((List) list.get(0)).size(), 0).sendToTarget();
					}
				}
			}, msgTypes[i]);
		}
		engine.getDynamicMessages(new SimpleAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlock(StateResult result, List list) {
				super.OnAnalyzeBackBlock(result, list);
				if (list != null) {
					msgControlHandler.obtainMessage(3, list.size(), 0).sendToTarget();
				}
			}
		}, "dynamic");
	}

	/** 打开一个栏目的列表 */
	final void open(int which) {
		if (which == 3) {
			DynamicFragment f = DynamicFragment.newInstance(type, "dynamic", null);
			f.setOnBackListener(this);
			child = f;
		} else {
			MessagesFragment f = MessagesFragment.newInstance(which == 0 ? "bulletin" : "system");
			f.setOnBackListener(this);
			child = f;
		}
		current = which;
		view.findViewById(R.id.ll_list).setVisibility(View.GONE);
		getFragmentManager().beginTransaction().replace(R.id.fl_msg_child, child).commitAllowingStateLoss();
	}

	/** 关闭打开的栏目，回到栏目表；没有打开的栏目时返回 false */
	public boolean dealBack() {
		if (child == null)
			return false;
		getFragmentManager().beginTransaction().remove(child).commitAllowingStateLoss();
		child = null;
		current = -1;
		view.findViewById(R.id.ll_list).setVisibility(View.VISIBLE);
		requestUnread();
		return true;
	}

	@Override
	public void onBack() {
		dealBack();
	}

	@Override
	public void back() {
		dealBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_notice:
			open(0);
			break;
		case R.id.rl_sys:
			open(1);
			break;
		case R.id.rl_dynamic:
			open(3);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (shown == this)
			shown = null;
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

	static class MyHandler extends Handler {
		private final java.lang.ref.WeakReference mFragment;

		MyHandler(MessageListFragment fragment) {
			mFragment = new java.lang.ref.WeakReference(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MessageListFragment f = (MessageListFragment) mFragment.get();
			if (f == null || f.view == null)
				return;
			switch (msg.what) {
			case 7:// 一条公告已读
			case 13:// 通知公告列表有变
			case 19:// 系统消息有变
				f.requestUnread();
				break;
			case 14:// 从通知栏打开通知公告
				if (f.child != null)
					f.dealBack();
				f.open(0);
				break;
			}
		}
	}
}

package org.teldanix.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnorio.cupzx.R;

import org.apache.commons.lang.StringUtils;
import org.teldanix.ui.fragment.interfaces.OnFragmentBackListener;

/**
 * 从通知栏打开的系统消息列表；返回时回到消息页。
 */
public class SysMsgFragment extends MessagesFragment implements OnFragmentBackListener {

	/** 7：收到一条新消息，重新取列表 */
	public static Handler handler;
	private String type;
	private String title;

	public static SysMsgFragment newInstance(String type, String msgType, boolean fromNoti) {
		SysMsgFragment f = new SysMsgFragment();
		Bundle args = new Bundle();
		args.putString("msgType", "system");
		args.putString("type", type);
		args.putString("title", msgType);
		args.putBoolean("fromNoti", fromNoti);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		type = getArguments().getString("type");
		title = getArguments().getString("title");
		setOnBackListener(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 7 && getView() != null)
					requestData();
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		View v = super.onCreateView(inflater, container, bundle);
		if (StringUtils.isNotBlank(title))
			((TextView) v.findViewById(R.id.tv_title)).setText(title);
		return v;
	}

	@Override
	public void onBack() {
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, MessageListFragment.newInstance("消息公告", type)).commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler = null;
	}
}

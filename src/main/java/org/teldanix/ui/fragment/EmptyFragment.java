/*
 * Shows a blank page whose title text comes from the factory argument, and it reports page start
 * and end to MobclickAgent and JalnorioLog on resume and pause.
 */
package org.teldanix.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import org.teldanix.jalnorio.log.JalnorioLog;

/**
 * 空白页Fragment。
 */
public class EmptyFragment extends Fragment {

	private static final String TAG = "EmptyFragment";

	private View view;
	private String title;

	/**
	 * 创建EmptyFragment对象
	 */
	public static EmptyFragment newInstance(String type) {
		EmptyFragment f = new EmptyFragment();

		Bundle args = new Bundle();
		// Stored under "title" although the parameter is named type, and onCreate reads it back
		// from that key.
		args.putString("title", type);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title = getArguments().getString("title");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated once and reused; a reused view is detached by clearing its old parent's
		// children before it is returned.
		if (view == null) {
			view = inflater.inflate(R.layout.page_empty, container, false);

			TextView tv = (TextView) view.findViewById(R.id.title);
			tv.setText(title);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Ends the page that onResume started, and both calls use TAG as the page name.
		MobclickAgent.onPageEnd(TAG);

		JalnorioLog.EndAnalyze(getActivity(), TAG);
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onPageStart(TAG);

		JalnorioLog.LoadAnalyze(getActivity(), TAG);
	}
}

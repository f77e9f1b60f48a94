package org.teldanix.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalnorio.cupzx.R;

import org.teldanix.jalnorio.log.JalnorioLog;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.ui.adapter.StudyPagerAdapter2;

/**
 * 学习：我的课程，必修与选修两页课程列表。
 */
public class StudyFragment extends Fragment implements View.OnClickListener {

	private static final String TAG = "StudyFragment";
	/** true 时列出已下载的课程（离线学习） */
	protected boolean learnType = false;
	protected String title = "课程学习";
	private View view;
	private ViewPager vp_study;
	private TextView[] tabs = new TextView[2];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_study, container, false);
			((TextView) view.findViewById(R.id.tv_title)).setText(title);
			tabs[0] = (TextView) view.findViewById(R.id.tv_tab0);
			tabs[1] = (TextView) view.findViewById(R.id.tv_tab1);
			tabs[0].setOnClickListener(this);
			tabs[1].setOnClickListener(this);
			// 站点不开放选修时只有必修一页
			if (!GloableParameters.courses_elective)
				tabs[1].setVisibility(View.GONE);
			vp_study = (ViewPager) view.findViewById(R.id.vp_study);
			vp_study.setAdapter(new StudyPagerAdapter2(getFragmentManager(), learnType, getActivity()));
			vp_study.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					selectTab(position);
				}
			});
			selectTab(0);
		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViewsInLayout();
			}
		}
		return view;
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == position ? 0xffd80000 : 0xff848484);
		}
	}

	@Override
	public void onClick(View v) {
		vp_study.setCurrentItem(v.getId() == R.id.tv_tab1 ? 1 : 0);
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
}

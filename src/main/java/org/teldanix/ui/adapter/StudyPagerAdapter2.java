/*
 * Two-page pager of CourseListFragment pages built with the given learnType and cached in frag, an
 * array the receivers in this package read directly. The constructor always registers a
 * ClistReceiver for "jalnorio.courselist.chang". It registers a NetReceiver for connectivity
 * changes only when learnType is false.
 */
package org.teldanix.ui.adapter;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.teldanix.ui.fragment.CourseListFragment;

public class StudyPagerAdapter2 extends FragmentStatePagerAdapter {
	CourseListFragment[] frag = new CourseListFragment[2];
	/**
	 * Counts the connectivity broadcasts NetReceiver has handled. Fragment refreshes begin once it
	 * is above zero.
	 */
	int last;
	private boolean learnType;

	public StudyPagerAdapter2(FragmentManager fm,boolean learnType, Context context) {
		super(fm);
		this.learnType = learnType;
		regiestFromCacheBroad(context);//针对切换到离线模式下刷新页面
		if(!learnType){//当为在线课魔时，才注册网络监听
			regiestFromNetBroad(context);//针对切换网络刷新页面
		}
	}

	@Override
	public int getCount() {
		return 2;
	}
	private static final String TAG = "StudyPagerAdapter2";
	@Override
	public Fragment getItem(int position) {
		if (frag[position] == null){
			frag[position] = CourseListFragment.newInstance(position,learnType);
		}
		return frag[position];
	}

	void regiestFromCacheBroad(Context c) {
		IntentFilter i = new IntentFilter("jalnorio.courselist.chang");
		ClistReceiver cReceiver = new ClistReceiver(this);
		c.registerReceiver(cReceiver, i);
	}

	void regiestFromNetBroad(Context c) {
		NetReceiver nReceiver = new NetReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		c.registerReceiver(nReceiver, filter);
	}
}

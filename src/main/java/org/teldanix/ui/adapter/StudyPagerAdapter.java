/*
 * Two-page pager whose pages are CourseListFragment instances created with newInstance(position,
 * false) the first time each position is requested. They are then cached in frag, so later
 * requests for that position return the same fragment object.
 */
package org.teldanix.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.teldanix.ui.fragment.CourseListFragment;
import org.teldanix.utils.WtLog;

public class StudyPagerAdapter extends FragmentStatePagerAdapter {
	private Fragment[] frag = new Fragment[2];
	private FragmentManager fm;
	public StudyPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
		WtLog.i(TAG, "StudyPagerAdapter被初始化");
	}

	@Override
	public int getCount() {
		return 2;
	}
	private static final String TAG = "StudyPagerAdapter";
	@Override
	public Fragment getItem(int position) {
		if(frag[position]==null)
		frag[position] = CourseListFragment.newInstance(position,false);
		WtLog.i("StudyPagerAdapter","调用了StudyPagerAdapter的方法");
		return frag[position];
	}


}

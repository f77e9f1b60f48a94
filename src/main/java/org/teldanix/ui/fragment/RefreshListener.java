package org.teldanix.ui.fragment;

import com.handmark.pulltorefresh.library.g;
import com.handmark.pulltorefresh.library.p;

/**
 * Pull-to-refresh goes through the same bar guard as any other confirmed refresh.
 */
class RefreshListener implements p {

	final CourseListFragment fragment;
	
	RefreshListener(CourseListFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public void onRefresh(g refreshView) {
		fragment.refresh(true);
	}
	
}

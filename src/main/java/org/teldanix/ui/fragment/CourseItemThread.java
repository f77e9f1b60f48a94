package org.teldanix.ui.fragment;

/**
 * Loads the course page off the UI thread. Results arrive through the handler that Market was
 * built with.
 */
class CourseItemThread extends Thread{

	final CourseListFragment fragment;
	
	CourseItemThread(CourseListFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public void run() {
		fragment.market.getCourseItem(fragment.pageID, fragment.eachPage, fragment.list,fragment.listAll, null,fragment.CoursesCopy,fragment.type);
	}
}

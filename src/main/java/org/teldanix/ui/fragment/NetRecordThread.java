package org.teldanix.ui.fragment;

import android.os.Message;

import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.utils.Course;
import org.teldanix.utils.WtLog;

/**
 * Fetches the network record off the UI thread and hands back {record, courseid} as message 8.
 */
class NetRecordThread extends Thread {

	final CourseListFragment fragment;
	
	final Course course;
	
	NetRecordThread(CourseListFragment fragment, Course course) {
		this.fragment=fragment;
		this.course=course;
	}

	@Override
	public void run() {
		// Requires GloableParameters.login to be set already, because .id is read here directly.
		String netRecord=fragment.getNetRecord(GloableParameters.login.id,course.courseid);
		WtLog.i("CourseListFragment", "netRecord:"+netRecord);
		Message msg=Message.obtain();
		msg.what=8;
		msg.obj=new String[]{netRecord,course.courseid};
		CourseListFragment.handler.sendMessage(msg);
	}
}

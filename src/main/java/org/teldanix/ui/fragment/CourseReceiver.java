package org.teldanix.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;

import org.teldanix.utils.Course;
import org.teldanix.utils.WtLog;

/**
 * Receives "com.jalnorio.course" broadcasts and copies the new study percent onto the first row whose
 * onlineid matches the "id" extra.
 */
class CourseReceiver extends BroadcastReceiver {

	final CourseListFragment fragment;
	
	CourseReceiver(CourseListFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		try {
			WtLog.i("CourseListFragment", "我接到广播了。。。");
			Bundle bundle=arg1.getExtras();
			// A missing "percent" extra reads as 0.
			int percent=bundle.getInt("percent");
			String id=bundle.getString("id");
			int len=fragment.list.size();
			for(int i=0;i<len;i++){
				LinkedHashMap map=(LinkedHashMap) fragment.list.get(i);
				Course course=(Course) map.get("course");
				if(course.onlineid.equals(id)){
					course.studyPercent=String.valueOf(percent);
					fragment.adapter.notifyDataSetChanged();
					break;
				}
			}
			WtLog.i("CourseListFragment", "percent:"+percent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

package org.teldanix.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.LinkedHashMap;

import org.teldanix.ui.activity.PageDetail;
import org.teldanix.utils.Course;

class ItemClickListener implements AdapterView.OnItemClickListener {

	final CourseListFragment fragment;
	
	ItemClickListener(CourseListFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {
		
		try {
			Course course = null;
			// the pull-to-refresh header occupies position 0
			int pos = arg2 - 1;
			// isFiltrate means opposite things in each mode. Offline, true means listAll is shown.
			// Online, true means list is shown. Which list is indexed must follow what the adapter
			// displays.
			if(fragment.isOffLine){
				if(fragment.isFiltrate){
					LinkedHashMap map = (LinkedHashMap) fragment.listAll.get(pos);
					course = (Course) map.get("course");
				}else{
					LinkedHashMap map = (LinkedHashMap) fragment.list.get(pos);
					course = (Course) map.get("course");
				}
			}else{
				if(fragment.isFiltrate){
					LinkedHashMap map = (LinkedHashMap) fragment.list.get(pos);
					course = (Course) map.get("course");
				}else{
					LinkedHashMap map = (LinkedHashMap) fragment.listAll.get(pos);
					course = (Course) map.get("course");
				}
			}
			Intent in = new Intent(fragment.getActivity(), PageDetail.class);
			in.putExtra("course", course);
			in.putExtra("isOffLine", fragment.isOffLine);
			fragment.startActivity(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}

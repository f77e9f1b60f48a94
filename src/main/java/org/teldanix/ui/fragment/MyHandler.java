package org.teldanix.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.utils.Controller;
import org.teldanix.utils.Course;
import org.teldanix.utils.WtToast;

class MyHandler extends Handler {
	
	/**
	 * Weak reference so that pending messages do not keep a destroyed fragment alive. Messages
	 * arriving after collection are dropped.
	 */
	private WeakReference mActivity;
	MyHandler(CourseListFragment fragment) {
		mActivity = new WeakReference(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		CourseListFragment fragment = (CourseListFragment) mActivity.get();
		if (fragment != null) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				// 0: rebuild both lists from the controller's courses using the same type filter
				// as getAllCourse. The same map object is shared by both lists, then the full list
				// is shown.
				case 0:
					fragment.bar.setVisibility(View.GONE);
					fragment.listview.onRefreshComplete();
					fragment.list.clear();
					fragment.listAll.clear();
					
					if(GloableParameters.myController == null) GloableParameters.myController = new Controller(fragment.getActivity());
					Iterator it = GloableParameters.myController.getCourses().entrySet().iterator(); 
					while (it.hasNext()) {
						  Map.Entry entry = (Map.Entry) it.next(); 
						  Course course=(Course) entry.getValue();
						if (fragment.type == 1) {
							if (!("3".equals(course.type) || "4".equals(course.type)))
								continue;
							LinkedHashMap map = new LinkedHashMap();
							map.put("course", course);
							map.put("select", "f");
							map.put("thread", null);
							fragment.list.add(map);
							fragment.listAll.add(map);
						} else if (fragment.type == 0) {
							if (!("1".equals(course.type) || "2".equals(course.type)))
								continue;
							LinkedHashMap map = new LinkedHashMap();
							map.put("course", course);
							map.put("select", "f");
							map.put("thread", null);
							fragment.list.add(map);
							fragment.listAll.add(map);
						}		
					}
					fragment.setAdapter(true);
					break;
				// 1: the load already filled the lists, so only the UI is updated.
				case 1:
					fragment.bar.setVisibility(View.GONE);
					fragment.listview.onRefreshComplete();
					fragment.setAdapter(true);	
					break;
				case 2:
					fragment.bar.setVisibility(View.GONE);
					fragment.listview.onRefreshComplete();
					WtToast.show(fragment.getActivity(),"暂无课程");
					break;
				case 3:
					fragment.bar.setVisibility(View.GONE);
					fragment.listview.onRefreshComplete();
					break;
				// 4: clears both lists and uses the cached-list layout, which sets tv_none because
				// the list is empty.
				case 4:
					fragment.bar.setVisibility(View.GONE);
					fragment.listview.onRefreshComplete();
					if(fragment.list != null){
						fragment.list.clear();
					}
					if(fragment.listAll != null){
						fragment.listAll.clear();
					}
					fragment.setAdapter(false);
					break;
				// 7: copies studyPercent from msg.obj onto the matching row by onlineid.
				case 7:
					Course course=(Course) msg.obj;
					int len=fragment.list.size();
					for(int i=0;i<len;i++){
						LinkedHashMap map=(LinkedHashMap) fragment.list.get(i);
						Course course0=(Course) map.get("course");
						if(course0.onlineid.equals(course.onlineid)){
							course0.studyPercent=course.studyPercent;
							fragment.adapter.notifyDataSetChanged();
							break;
						}
					}
					break;
				// 8: writes the .stu file only for a non-empty record that is not "[]". `writing`
				// is always reset so the timer can try again.
				case 8:
					String[] data=(String[]) msg.obj;
					if(data!=null&&data.length==2&&StringUtils.isNotBlank(data[0])&&!"[]".equals(data[0]))
						fragment.writeStu(data[0],data[1]);
					fragment.writing=false;
					break;
				default:
					break;
				}
				
			} catch (Exception e) {
				Log.e("tag",e.toString());
			}
		}
		
	}
}

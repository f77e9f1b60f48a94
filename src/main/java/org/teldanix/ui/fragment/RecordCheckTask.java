package org.teldanix.ui.fragment;

import java.util.LinkedHashMap;
import java.util.TimerTask;

import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.utils.Course;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;

/**
 * Periodic job that fetches a missing .stu record and prefetches a missing manifest. Each step
 * runs only when getNNetType returns 1. The `writing` and `downloading` flags keep at most one of
 * each in flight.
 */
class RecordCheckTask extends TimerTask {

	final CourseListFragment fragment;
	
	RecordCheckTask(CourseListFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public void run() {
		try {
			if(fragment.list!=null){
				for(Object courseObject:fragment.list){
					if(courseObject==null) continue;
					LinkedHashMap map=(LinkedHashMap) courseObject;
					Course course=(Course) map.get("course");
					if(!fragment.writing&&!fragment.isStuExist(course.courseid)&& 1 == SendData.getNNetType(fragment.getActivity())){
						fragment.writing=true;
						fragment.getNNetRecord(course);
					}
					
					if(!fragment.exsitManifest(course)&&!fragment.downloading&& 1 == SendData.getNNetType(fragment.getActivity())){
						GloableParameters.myController.startDownloading(course, "", true);
						fragment.currentCourse=course;
						fragment.downloading=true;
					}
					
					// Once the current course's manifest exists, its torrent is stopped and the
					// download slot is freed.
					if(fragment.currentCourse!=null&&fragment.exsitManifest(fragment.currentCourse)){
						GloableParameters.myController.stopTorrent(fragment.currentCourse.torname);
						fragment.currentCourse=null;
						fragment.downloading=false;
					}
				}
			}else{
				cancel();
			}
		}catch (Exception e) {
			e.printStackTrace();
			WtLog.e("CourseListFragment", e.toString());
		}
	}
}

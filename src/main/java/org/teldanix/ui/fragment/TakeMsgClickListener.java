package org.teldanix.ui.fragment;

import android.view.View;

class TakeMsgClickListener implements View.OnClickListener {

	final CourseListFragment fragment;
	
	TakeMsgClickListener(CourseListFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public void onClick(View v) {
		// Offline mode flips between the cached list and the full list. isFiltrate true here means
		// the full list is currently shown.
		if(fragment.isOffLine){
			if(fragment.isFiltrate){
				fragment.adapter.setList(fragment.list);
				fragment.tv_tl0.setText("系统自动为您筛选出了已缓存的课程");
				fragment.temp_list1.setText("查看全部课件");
				fragment.isFiltrate = false;
			}else{
				fragment.take_msg.setVisibility(View.GONE);
				fragment.tv_none.setVisibility(View.GONE);
				fragment.adapter.setList(fragment.listAll);
				fragment.isFiltrate = true;
			}
			fragment.adapter.notifyDataSetChanged();
		}else{
			// Online mode always switches to the full list.
			fragment.setAdapter(true);	
		}
	}
}

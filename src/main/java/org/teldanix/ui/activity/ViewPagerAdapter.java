package org.teldanix.ui.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

class ViewPagerAdapter extends PagerAdapter {
final AnswerActivity activity;

	ViewPagerAdapter(AnswerActivity _activ) {
		activity = _activ;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return activity.mPages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView((View) activity.mPages.get(position));
		return activity.mPages.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}

package org.teldanix.ui.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Serves the prebuilt page views from the activity's mList; pages are never created here, only
 * attached and detached.
 */
class MyPageAdapter extends PagerAdapter
{
	final AnswerDetailActivity activity;

	MyPageAdapter(AnswerDetailActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public int getCount()
	{
		return activity.mList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		// Pages are returned from instantiateItem as the views themselves, so identity comparison
		// matches them.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Only detaches the view; it stays in mList and is re-added when the page returns.
		container.removeView((View) activity.mList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		container.addView((View) activity.mList.get(position));
		return activity.mList.get(position);
	}
}

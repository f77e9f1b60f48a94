/*
 * Backs a ViewPager with an effectively endless page count by reusing three Web_Mouse views,
 * choosing one by position modulo three. updateWM preloads the pages on either side of the current
 * slot, and updateSize loads one URL into all three.
 */
package org.teldanix.play.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import org.teldanix.play.PPTActivity;
import org.teldanix.play.view.Web_Mouse;

public class MyAdapter extends PagerAdapter
{
	private Context context; 
	private Web_Mouse[] webMouses;
	/**
	 * context must be a PPTActivity, because it is cast to one to serve as each view's
	 * page-finished listener.
	 */
	public MyAdapter(Context context, boolean isWatsCourse)
	{
		this.context = context;
		webMouses = new Web_Mouse[3];
		for ( int i=0 ; i<webMouses.length ; i++ )
		{
			webMouses[i] = new Web_Mouse(context);
			webMouses[i].setOnPageFinishedListener((PPTActivity)context);
		}
	}
	
	@Override
	public void destroyItem(View container, int position, Object object)
	{
		// Views are not removed here; each stays attached until instantiateItem moves it.
		Log.e("tagg","destroy item "+position);
	}
	
	@Override
	public int getCount()
	{
		return Integer.MAX_VALUE;
	}
	
	public Web_Mouse getWM(int position)
	{
		return webMouses[position%(webMouses.length)];
	}
	
	@Override
	public Object instantiateItem(View container, int position)
	{
		Web_Mouse v = webMouses[position%(webMouses.length)];
		try
		{
			// A view can have only one parent, so it is detached before it is added again.
			ViewGroup vg = (ViewGroup) v.getParent();
			if (vg != null) { vg.removeView(v); }
			
			((ViewPager)container).addView(v,0);
		} catch (Exception e) {e.printStackTrace(); }
		
		
		return v;
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		return arg0 == arg1;
	}
	
	public void updateSize(String url)
	{
		for ( int i=0 ; i<webMouses.length ; i++ )
		{
			webMouses[i].getWeb().loadUrl(url);
		}
	}
	
	public void updateWM(String now_url, String next_url, int page)
	{
		// Loads now_url into slot (page-1)%3 and next_url into slot (page+1)%3, and leaves the
		// page's own slot alone. Page 4 uses slot 1, so slot 0 gets now_url and slot 2 gets
		// next_url. Page 0 blanks slot 2.
		int current = page%webMouses.length;
		if ( current == 0 )
		{
			if (page>0) { webMouses[2].getWeb().loadUrl(now_url); }
			else { webMouses[2].getWeb().loadUrl("about:blank"); }
			webMouses[1].getWeb().loadUrl(next_url);
		}
		else if ( current == 1 )
		{
			webMouses[0].getWeb().loadUrl(now_url);
			webMouses[2].getWeb().loadUrl(next_url);
		}
		else if ( current == 2 )
		{
			webMouses[1].getWeb().loadUrl(now_url);
			webMouses[0].getWeb().loadUrl(next_url);
		}
	}
}

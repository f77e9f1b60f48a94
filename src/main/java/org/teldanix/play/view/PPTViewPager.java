/*
 * ViewPager that reports Web_Mouse and MouseImageView children as unable to scroll, so the pager
 * itself handles horizontal drags that start over them.
 */
package org.teldanix.play.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class PPTViewPager extends ViewPager {

	public PPTViewPager(Context context) {
		super(context);
	}

	public PPTViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof Web_Mouse || v instanceof MouseImageView) {
			return false;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}

}

/*
 * Draws one dot per page of the pager's adapter, centred in the view, with the current page's dot
 * filled. It registers itself as the pager's page change listener and tracks the selected page in
 * currentPage. It then forwards every page event to an optional listener.
 */
package org.teldanix.ui.view.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a HackyViewPager, one per page, the current page filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private HackyViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The dot radius is 4 dp, e.g. 8 px at density 2.0.
		radius = 4 * getResources().getDisplayMetrics().density;
		paintPage.setColor(0x88FFFFFF);
		paintFill.setColor(0xFFFFFFFF);
	}

	private int getCount() {
		// With no pager or no adapter the count is 0 and onDraw draws nothing.
		return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is one dot diameter plus vertical padding plus 1 px, e.g. 16 + padding + 1 for an
		// 8 px radius.
		int height = (int) (radius * 2 + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Centres are three radii apart: width 200, radius 4 and five pages give step 12 and a
		// first centre at (200 - 48) / 2 = 76.
		float step = radius * 3;
		float left = (getWidth() - step * (count - 1)) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, i == currentPage ? paintFill : paintPage);
		}
	}

	@Override
	public void setViewPager(HackyViewPager view) {
		viewPager = view;
		// This replaces any page listener set on the pager directly; others should register
		// through setOnPageChangeListener here.
		viewPager.setOnPageChangeListener(this);
		currentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(HackyViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// setViewPager must have been called first, since viewPager is used without a check.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Re-reads the pager's page after its adapter changes.
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}

/*
 * Shows a standard ProgressBar vertically and filling upward. It passes width and height swapped
 * to the parent's layout and rotates the canvas before the parent draws.
 */
package org.teldanix.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class VerticalProgressbar extends ProgressBar {

	private int viewWidth;
	private int viewHeight;

	public VerticalProgressbar(Context context) {
		super(context);
		initView(context);
	}

	public VerticalProgressbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public VerticalProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);// 逆时针旋转90度
		// After the -90 rotation and this shift, a point (x, y) lands at (y, height - x), so on a
		// 300-pixel-tall view, progress from x 0 to 300 appears from bottom to top.
		canvas.translate(-getHeight(), 0); // 平移旋转后的偏移
		super.onDraw(canvas);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// 宽高互换后交给父类
		super.onSizeChanged(h, w, oldw, oldh);
	}

}

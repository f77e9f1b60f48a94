/*
 * Overlays a red stroked path and a cursor bitmap on an ImageView. Input coordinates are in an 800
 * by 600 space and are scaled to the view's current size. DrawPath extends the line and hides the
 * cursor, updatePoint moves the cursor, and reset clears both. Each of these calls invalidate, so
 * onDraw repaints the path and the bitmap.
 */
package org.teldanix.play.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalnorio.cupzx.R;

public class MouseImageView extends ImageView {

	private Paint paint;
	private Paint mpaint;

	private Path path;
	private Bitmap bitmap;
	private int x, y;
	private Context context;

	public MouseImageView(Context context) {
		super(context);
		init(context);
	}

	public MouseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MouseImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private int dip2px(double f) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (scale * f + 0.5f);
	}

	private void init(Context context) {
		this.context = context;
		paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStrokeWidth(dip2px(5));

		mpaint = new Paint();
		mpaint.setStrokeWidth(dip2px(15));

		path = new Path();
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.drawcursor);
		// Negative coordinates push the cursor up and left of the visible area until updatePoint
		// places it.
		x = -100;
		y = -100;
	}

	public void DrawPath(int nx, int ny) {
		// Maps from the 800x600 input space; e.g. nx 400 on a 1600-wide view gives 400*1600/800 =
		// 800.
		nx = (int) (nx * getWidth() / 800.);
		ny = (int) (ny * getHeight() / 600.);
		// The first point starts the path, and each later point adds a segment from the previous
		// one.
		if (path.isEmpty()) {
			path.moveTo(nx, ny);
		} else {
			path.lineTo(nx, ny);
		}
		x = -100;
		y = -100;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);// 画笔
		canvas.drawBitmap(bitmap, x, y, mpaint);// 鼠标
	}

	public void reset() {
		path.reset();
		x = -100;
		y = -100;
		invalidate();
	}

	public void updatePoint(int nx, int ny) {
		x = (int) (nx * getWidth() / 800.);
		y = (int) (ny * getHeight() / 600.);
		invalidate();
	}
}

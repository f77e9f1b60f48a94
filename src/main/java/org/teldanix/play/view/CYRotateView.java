/*
 * Lays its children side by side, one view width apart, and scrolls between them; dispatchDraw
 * turns the scroll offset into a 3D rotation about the shared edge of the visible faces. A drag
 * scrolls directly, and on release snapTo starts a Scroller animation that computeScroll replays
 * frame by frame. current is the face the animation ends on.
 */
package org.teldanix.play.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Shows its children one at a time as the faces of a cube turned by a horizontal swipe. When the
 * finger lifts, the listener hears -1 (turned to the previous face), 1 (to the next) or 0 (a tap).
 */
public class CYRotateView extends ViewGroup {

	public interface CYRotateViewTouchUpListener {
		void TouchUpListener(int i);
	}

	private final Scroller scroller;
	private final Camera camera = new Camera();
	private final Matrix matrix = new Matrix();
	private final int touchSlop;
	private CYRotateViewTouchUpListener listener;
	private int current;
	/**
	 * Degrees a face turns over one full view width.
	 */
	private int angle = 90;
	private boolean needCirculate = true;
	private float downX;
	private float lastX;

	public CYRotateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRotateViewTouchUpListener(CYRotateViewTouchUpListener listener) {
		this.listener = listener;
	}

	public void setRoateAngle(int angle) {
		this.angle = angle;
		invalidate();
	}

	public void setIsNeedCirculate(boolean needCirculate) {
		this.needCirculate = needCirculate;
	}

	/** Shows face index at once. */
	public void toScreen(int index) {
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		scroller.forceFinished(true);
		current = index;
		scrollTo(index * getWidth(), 0);
		invalidate();
	}

	public void rorateToNext() {
		snapTo(current + 1);
	}

	public void rorateToPre() {
		snapTo(current - 1);
	}

	/** Turns to index; past either end it wraps round when circulating, else stays. Returns the move. */
	private int snapTo(int index) {
		int count = getChildCount();
		int step = Integer.signum(index - current);
		if (index < 0 || index >= count) {
			// count 0 would make the modulo below divide by zero.
			if (!needCirculate || count == 0) {
				index = current;
				step = 0;
			} else {
				index = (index + count) % count;
				// Wrapping places the scroll one width outside the target so the turn still runs
				// in the swipe direction: with 3 faces, going from 2 to 3 wraps to 0, jumps to
				// -width and animates to 0.
				scrollTo(index * getWidth() - step * getWidth(), 0);
			}
		}
		current = index;
		// Animates over 400 ms from wherever the drag left the scroll to the target face.
		scroller.startScroll(getScrollX(), 0, index * getWidth() - getScrollX(), 0, 400);
		invalidate();
		return step;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		// Realigns to current after a size change only when no animation would be cut short.
		if (scroller.isFinished()) {
			scrollTo(current * w, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int w = getWidth();
		if (w == 0) {
			return;
		}
		long time = getDrawingTime();
		for (int i = 0; i < getChildCount(); i++) {
			// Face position relative to the view in widths, e.g. width 1000 and scrollX 1300 give
			// 0.3 for child 1 and -0.7 for child 2; faces a full width away or more are not drawn.
			float offset = (getScrollX() - i * w) / (float) w;
			if (Math.abs(offset) >= 1) {
				continue;
			}
			// a face leaving to the left turns about its right edge, one coming from the right about its left edge
			float centerX = offset > 0 ? (i + 1) * w : i * w;
			canvas.save();
			camera.save();
			// Camera state is restored right after taking the matrix so rotations do not pile up
			// across children.
			camera.rotateY(-offset * angle);
			camera.getMatrix(matrix);
			camera.restore();
			// Moves the pivot to the chosen edge at mid-height before rotating and back after.
			matrix.preTranslate(-centerX, -getHeight() / 2f);
			matrix.postTranslate(centerX, getHeight() / 2f);
			canvas.concat(matrix);
			drawChild(canvas, getChildAt(i), time);
			canvas.restore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Claims every touch, so children never receive touch events.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			downX = lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (lastX - x), 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = x - downX;
			// A drag of more than a quarter width turns a face, leftward to the next; anything
			// less snaps back. E.g. width 1080 needs more than 270 px.
			int move = Math.abs(dx) > getWidth() / 4 ? snapTo(dx < 0 ? current + 1 : current - 1) : snapTo(current);
			// A cancelled gesture is never reported; a move below the touch slop is reported as a
			// tap, while a longer snap-back reports nothing.
			if (listener != null && event.getAction() == MotionEvent.ACTION_UP) {
				if (move != 0) {
					listener.TouchUpListener(move);
				} else if (Math.abs(dx) < touchSlop) {
					listener.TouchUpListener(0);
				}
			}
			break;
		}
		return true;
	}
}

/*
 * Adds two hooks to VideoView: its start and pause report to an optional listener after calling
 * the superclass, and changeVideoSize sets the surface buffer size and, in type 1, the measured
 * size.
 */
package org.teldanix.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that tells a listener when it starts and pauses. With type 1 it takes the size given
 * by changeVideoSize; type 0 measures as a plain VideoView.
 */
public class CustomVideoView extends VideoView {

	public interface PlayPauseListener {
		void onPlay();

		void onPause();
	}

	private PlayPauseListener listener;
	private int type;
	private int videoWidth;
	private int videoHeight;

	public CustomVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		this.type = type;
		requestLayout();
	}

	public void changeVideoSize(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		// Sets the surface's buffer size too, not just the view size.
		getHolder().setFixedSize(width, height);
		requestLayout();
	}

	public void setPlayPauseListener(PlayPauseListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The fixed size applies only after changeVideoSize has given both sides; type 1 then
		// ignores the parent's constraints.
		if (type == 1 && videoWidth > 0 && videoHeight > 0) {
			setMeasuredDimension(videoWidth, videoHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void start() {
		super.start();
		if (listener != null) {
			listener.onPlay();
		}
	}

	@Override
	public void pause() {
		super.pause();
		if (listener != null) {
			listener.onPause();
		}
	}
}

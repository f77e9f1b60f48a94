package org.teldanix.framwork.loopj.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ImageView that loads a SmartImage (a web image through WebImageSmall, cached by WebImageCache)
 * on a small thread pool. A loading image shows meanwhile and a fallback image on failure; when a
 * recycled view gets a new image first, the older result is dropped.
 */
public class SmartImageView extends ImageView {

	/**
	 * Shared by every instance: at most four loads run at once, and the rest queue.
	 */
	private static final ExecutorService threadPool = Executors.newFixedThreadPool(4);
	/**
	 * Created on the first setImage call. It posts results back to the UI thread.
	 */
	private static Handler mainHandler;

	private SmartImage current;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {
		// No loading or fallback image: the old picture stays while loading, and after a failure.
		setImage(new WebImageSmall(url), null, null);
	}

	public void setImageUrl(String url, Integer fallbackResource) {
		// The same resource is shown while loading and on failure.
		setImage(new WebImageSmall(url), fallbackResource, fallbackResource);
	}

	public void setImageUrl(String url, Integer fallbackResource, Integer loadingResource) {
		setImage(new WebImageSmall(url), fallbackResource, loadingResource);
	}

	public void setImage(SmartImage image) {
		setImage(image, null, null);
	}

	private void setImage(final SmartImage image, final Integer fallbackResource, Integer loadingResource) {
		if (loadingResource != null) {
			setImageResource(loadingResource);
		}
		// Recorded before the load starts, so a later call on this view supersedes this one.
		current = image;
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		final Context context = getContext();
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = image.getBitmap(context);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A newer setImage on this view replaced the request; dropping this result
						// keeps it from overwriting the newer picture.
						if (current != image) {
							return;
						}
						if (bitmap != null) {
							setImageBitmap(bitmap);
						} else if (fallbackResource != null) {
							setImageResource(fallbackResource);
						}
					}
				});
			}
		});
	}
}

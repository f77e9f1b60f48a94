package org.teldanix.framwork.loopj.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * An image that SmartImageView can fetch off the UI thread; null means it could not be had.
 */
public interface SmartImage {
	/**
	 * Called on a pool thread, so it may block on network or disk; it must not touch views.
	 */
	Bitmap getBitmap(Context context);
}

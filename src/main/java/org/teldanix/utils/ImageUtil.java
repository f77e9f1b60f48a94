/*
 * Scales a bitmap to an exact target size: it center-crops the source to the target's aspect ratio
 * and draws that region with filtering into a new ARGB_8888 bitmap.
 */
package org.teldanix.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 按指定宽高缩放图片
 */
public class ImageUtil {

	/** CROP：居中裁掉多出的部分后铺满目标大小 */
	public enum ScalingLogic {
		CROP
	}

	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic) {
		int srcW = src.getWidth();
		int srcH = src.getHeight();
		float dstAspect = (float) dstWidth / dstHeight;
		Rect srcRect;
		// A source wider than the target keeps its full height and loses equal strips from both
		// sides; e.g. 400x200 to 100x100 keeps x from 100 to 300.
		if ((float) srcW / srcH > dstAspect) {
			int cropW = (int) (srcH * dstAspect);
			srcRect = new Rect((srcW - cropW) / 2, 0, (srcW + cropW) / 2, srcH);
		} else {
			// Otherwise the source keeps its full width and loses equal strips from top and
			// bottom.
			int cropH = (int) (srcW / dstAspect);
			srcRect = new Rect(0, (srcH - cropH) / 2, srcW, (srcH + cropH) / 2);
		}
		Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		// FILTER_BITMAP_FLAG smooths the resampling when the cropped region is stretched or shrunk
		// to the destination.
		new Canvas(dst).drawBitmap(src, srcRect, new Rect(0, 0, dstWidth, dstHeight),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return dst;
	}
}

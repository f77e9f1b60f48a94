/*
 * Helpers for preparing photos. They decode a file with a power-of-two sample so its long side
 * fits a limit, shrink a bitmap until its JPEG size fits a limit, read the EXIF rotation, rotate a
 * bitmap, and make a small thumbnail. Each method either returns a new bitmap or hands back its
 * input unchanged, so callers cannot assume they got a copy.
 */
package org.teldanix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片压缩、缩放与旋转
 */
public class PictureUtils {

	/** 按采样率解码，使长边不超过 maxSide 像素 */
	public static Bitmap compressImage(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// This pass reads only the dimensions, without allocating pixels, so the sample can be
		// chosen first.
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		// Only powers of two are tried; e.g. long side 3000 with maxSide 1000 checks 3000, then
		// 1500, then 750, so the sample is 4 and the result can end up well under the limit.
		while (side / sample > maxSide) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/** 等比缩小，使 JPEG 大小不超过 maxSize KB */
	public static Bitmap imageZoom(Bitmap bitmap, double maxSize) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 gives the largest JPEG; its size is compared with maxSize in kilobytes.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		double size = out.toByteArray().length / 1024.0;
		if (size <= maxSize) {
			return bitmap;
		}
		// Byte size grows roughly with pixel area, so each side is divided by the square root of
		// the ratio; e.g. 400 KB against a 100 KB limit halves width and height.
		double scale = Math.sqrt(size / maxSize);
		// Math.max keeps both sides at least 1 pixel, which createScaledBitmap requires.
		int w = Math.max(1, (int) (bitmap.getWidth() / scale));
		int h = Math.max(1, (int) (bitmap.getHeight() / scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** 照片的旋转角度（0、90、180、270） */
	public static int getImageOrientation(String path) {
		try {
			// A missing orientation tag defaults to normal, which falls through to 0.
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			// An unreadable file is logged and also reports 0.
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// Returns the same object for null or zero rotation, so no copy is made.
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// Filtering smooths the rotated pixels; for 90 or 270 degrees the result has width and
		// height swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 缩成长边不超过 150 像素的小图，null 原样返回 */
	public static Bitmap small(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (side <= 150) {
			return bitmap;
		}
		// Scales by the long side; e.g. 600x300 gives 0.25 and a 150x75 result.
		float scale = 150f / side;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}
}

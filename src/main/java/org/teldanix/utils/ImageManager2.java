/*
 * Loads thumbnails off the main thread and shows them in ImageView widgets. displayImage tags the
 * view with a key made of the path and the requested size and serves a cache hit at once.
 * Otherwise it shows a placeholder and queues a decode on a three-thread pool. The result is
 * cached and posted to the main thread, where it is applied only if the view's tag still matches.
 * One shared instance holds the cache, pool and handler for the whole process.
 */
package org.teldanix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载本地或网络图片（缩略图），先显示占位图，内存中缓存解码结果
 */
public class ImageManager2 {

	private static ImageManager2 instance;
	/**
	 * The budget is one eighth of the heap limit in bytes, matched by sizeOf, which returns the
	 * byte size of each bitmap.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Lazily creates one process-wide instance; synchronized so concurrent first calls get the
	 * same object.
	 */
	public static synchronized ImageManager2 from(Context context) {
		if (instance == null) {
			instance = new ImageManager2();
		}
		return instance;
	}

	public void displayImage(ImageView view, String path, int defaultRes) {
		displayImage(view, path, defaultRes, 0, 0);
	}

	/** width、height 大于 0 时按其采样缩小 */
	public void displayImage(final ImageView view, final String path, int defaultRes,
			final int width, final int height) {
		// Size is part of the key, so the same path at 100x100 and at 0x0 (full size) are cached
		// separately.
		final String key = path + "#" + width + "x" + height;
		// If the view is reused for another path before decoding finishes, its tag changes and the
		// stale result is dropped at the main-thread check.
		view.setTag(key);
		Bitmap cached = cache.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		view.setImageResource(defaultRes);
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = decode(path, width, height);
				// A failed decode leaves the placeholder in place and caches nothing.
				if (bitmap == null) {
					return;
				}
				cache.put(key, bitmap);
				handler.post(new Runnable() {
					public void run() {
						if (key.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(String path, int width, int height) {
		try {
			// Paths starting with http are fetched by URL and decoded at full size; width and
			// height apply only to local files.
			if (path.startsWith("http")) {
				InputStream in = new URL(path).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				return bitmap;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				// The first pass reads only the dimensions, without allocating pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				int sample = 1;
				// Doubles the sample while the halved size still covers both targets; e.g.
				// 1600x1200 with a 200x200 target: 800x600 passes, 400x300 passes, 200x150 fails
				// on height, so sample 4 gives 400x300.
				while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
				opts.inJustDecodeBounds = false;
				opts.inSampleSize = sample;
			}
			return BitmapFactory.decodeFile(path, opts);
		} catch (Exception e) {
			// Any exception, such as a network error or a missing file, yields null.
			return null;
		}
	}
}

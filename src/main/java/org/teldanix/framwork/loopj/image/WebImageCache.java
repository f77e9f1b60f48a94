/*
 * Bitmap cache keyed by URL: get tries memory, then the disk file; put writes to both and remove
 * drops both. Memory entries are soft references, so the garbage collector may clear them, and get
 * then falls back to disk.
 */
package org.teldanix.framwork.loopj.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Two-level bitmap cache keyed by URL: soft references in memory, PNG files under
 * cacheDir/web_image_cache on disk.
 */
public class WebImageCache {

	private static final String DISK_CACHE_PATH = "/web_image_cache/";

	private final ConcurrentHashMap<String, SoftReference<Bitmap>> memoryCache =
			new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	private final File diskDir;

	public WebImageCache(Context context) {
		diskDir = new File(context.getApplicationContext().getCacheDir().getAbsolutePath() + DISK_CACHE_PATH);
		diskDir.mkdirs();
	}

	private File file(String url) {
		return new File(diskDir, url.replaceAll("[^a-zA-Z0-9_.-]", "_"));
	}

	public Bitmap get(String url) {
		SoftReference<Bitmap> ref = memoryCache.get(url);
		Bitmap bitmap = ref == null ? null : ref.get();
		if (bitmap == null) {
			File f = file(url);
			if (f.exists()) {
				// A decoded file is put back in memory, so the next get skips the disk.
				bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
				if (bitmap != null) {
					memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
				}
			}
		}
		return bitmap;
	}

	public void put(String url, Bitmap bitmap) {
		memoryCache.put(url, new SoftReference<Bitmap>(bitmap));
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file(url)));
			// PNG is lossless, so the quality value 100 has no effect; a write error is only
			// printed, and the memory entry stays.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void remove(String url) {
		if (url == null) {
			return;
		}
		memoryCache.remove(url);
		file(url).delete();
	}
}

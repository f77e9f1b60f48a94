/*
 * Extends the library's base disk cache so that entries expire after a fixed age. Each save stamps
 * both the file and an in-memory map with the current time. Each get compares that stamp, or the
 * file's modification time when the map has no entry, against the limit and deletes files that are
 * too old. remove and clear keep the map in step with the disk.
 */
package org.teldanix.framwork.imageloader.cache.disc.impl;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.utils.IoUtils;

public class LimitedAgeDiskCache extends BaseDiskCache {

	/**
	 * Held in milliseconds, while the constructors take seconds.
	 */
	private final long maxFileAge;
	/**
	 * Keyed by File and synchronized so that concurrent calls can share it.
	 */
	private final Map loadingDates = Collections.synchronizedMap(new HashMap());

	public LimitedAgeDiskCache(File cacheDir, long maxAge) {
		this(cacheDir, null, DefaultConfigurationFactory.createFileNameGenerator(), maxAge);
	}

	public LimitedAgeDiskCache(File cacheDir, File reserveCacheDir, long maxAge) {
		this(cacheDir, reserveCacheDir, DefaultConfigurationFactory.createFileNameGenerator(), maxAge);
	}

	public LimitedAgeDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator,
			long maxAge) {
		super(cacheDir, reserveCacheDir, fileNameGenerator);
		// Example: a maxAge of 60 gives 60000 ms.
		this.maxFileAge = maxAge * 1000;
	}

	private void rememberUsage(String key) {
		File file = getFile(key);
		long currentTime = System.currentTimeMillis();
		file.setLastModified(currentTime);
		loadingDates.put(file, Long.valueOf(currentTime));
	}

	@Override
	public void clear() {
		super.clear();
		loadingDates.clear();
	}

	@Override
	public File get(String key) {
		File file = super.get(key);

		if (file != null && file.exists()) {
			Long loadingDate = (Long) loadingDates.get(file);
			boolean doNotUpdateDate = true;

			// When the map has no entry, as after a restart, the file's own timestamp set by
			// rememberUsage stands in for it and is then cached.
			if (loadingDate == null) {
				doNotUpdateDate = false;
				loadingDate = Long.valueOf(file.lastModified());
			}

			// For a file saved at t=0 with a 60000 ms limit, a read at t=61000 finds 61000 > 60000
			// and deletes the file; the File object is still returned, and exists() is then false.
			if (System.currentTimeMillis() - loadingDate.longValue() > maxFileAge) {
				file.delete();
				loadingDates.remove(file);
			} else if (!doNotUpdateDate) {
				loadingDates.put(file, loadingDate);
			}
		}

		return file;
	}

	@Override
	public boolean remove(String key) {
		loadingDates.remove(getFile(key));
		return super.remove(key);
	}

	@Override
	public boolean save(String key, Bitmap bitmap) throws IOException {
		boolean result = super.save(key, bitmap);
		rememberUsage(key);
		return result;
	}

	@Override
	public boolean save(String key, InputStream imageStream, IoUtils.CopyListener listener)
			throws IOException {
		boolean result = super.save(key, imageStream, listener);
		rememberUsage(key);
		return result;
	}

}

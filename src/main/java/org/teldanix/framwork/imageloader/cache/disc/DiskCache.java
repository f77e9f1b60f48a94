/*
 * Contract for a file-backed image cache keyed by string: lookup by key, saving from a stream or a
 * bitmap, removal, closing and clearing.
 */
package org.teldanix.framwork.imageloader.cache.disc;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.nostra13.universalimageloader.utils.IoUtils;

/**
 * Disk cache of images.
 */
public interface DiskCache {

	File getDirectory();

	File get(String key);

	boolean save(String key, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;

	boolean save(String key, Bitmap bitmap) throws IOException;

	boolean remove(String key);

	void close();

	void clear();
}

/*
 * Holds one file region's number, offset, size, id and hash bytes.
 */
package org.teldanix.ui.activity.module.cloud.engine;

class FileBlock {
	public int blocknum;
	public long offset;
	public int blocksize;
	public byte[] blockid = null;
	public byte[] hash = null;
	public boolean nohash = false;
}

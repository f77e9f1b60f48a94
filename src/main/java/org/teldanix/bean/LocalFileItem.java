package org.teldanix.bean;

/**
 * A local file chosen for the cloud drive, and whether it has been uploaded since it last changed.
 */
public class LocalFileItem {
	/**
	 * True only while the file has not changed since its last upload.
	 */
	public boolean upload;
	public long time;
	public String diskPath;
	public String id;
}

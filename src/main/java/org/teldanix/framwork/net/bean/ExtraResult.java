package org.teldanix.framwork.net.bean;

import java.io.Serializable;

/**
 * The "ext" part of a reply.
 */
public class ExtraResult implements Serializable {

	/**
	 * Set from the reply's ext part; this class offers no getter for it.
	 */
	private long timestamp;

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}

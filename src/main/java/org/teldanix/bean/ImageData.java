package org.teldanix.bean;

import java.io.Serializable;

/**
 * The three sizes of one posted picture.
 */
public class ImageData implements Serializable {
	/**
	 * Remote URLs for a posted picture; local file paths for a post made on this device.
	 */
	public String originalUrl;
	public String smallScaleUrl;
	public String smallSquareUrl;
}

package org.teldanix.framwork.net.http.client.multipart.content;

/**
 * The MIME type of a body part.
 */
public interface ContentDescriptor {
	/**
	 * The full type, e.g. "image/jpeg"; the media type and subtype are its two halves.
	 */
	String getMimeType();

	String getMediaType();

	String getSubType();
}

/*
 * Keeps a body part's MIME type, split once into media type and subtype, and a callback info field
 * open to subclasses.
 */
package org.teldanix.framwork.net.http.client.multipart.content;

import org.teldanix.framwork.net.http.client.multipart.MultipartEntity;

public abstract class AbstractContentBody implements ContentBody {
	private final String mimeType;
	private final String mediaType;
	private final String subType;
	
	/**
	 * Starts as DEFAULT; the setter replaces it with whatever is passed, null included.
	 */
	protected MultipartEntity.CallBackInfo callBackInfo = MultipartEntity.CallBackInfo.DEFAULT;
	
	/**
	 * Splits at the first slash: "text/plain" gives "text" and "plain", "a/b/c" gives "a" and
	 * "b/c", and "image" gives "image" with a null subtype.
	 */
	public AbstractContentBody(final String mimeType) {
		super();
		if (mimeType == null) {
			throw new IllegalArgumentException("MIME type may not be null");
		}
		this.mimeType = mimeType;
		int i = mimeType.indexOf('/');
		if (i != -1) {
			this.mediaType = mimeType.substring(0, i);
			this.subType = mimeType.substring(i + 1);
		} else {
			this.mediaType = mimeType;
			this.subType = null;
		}
	}
	
	public String getMimeType() {
		return mimeType;
	}

	public String getMediaType() {
		return mediaType;
	}

	public String getSubType() {
		return subType;
	}
	
	public void setCallBackInfo ( final MultipartEntity.CallBackInfo callBackInfo ) {
		this.callBackInfo = callBackInfo;
	}
}

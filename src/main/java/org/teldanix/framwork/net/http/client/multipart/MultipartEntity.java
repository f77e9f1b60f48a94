package org.teldanix.framwork.net.http.client.multipart;

/**
 * A multipart body whose parts (content.ContentBody) carry the upload's CallBackInfo.
 */
public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {

	/** what a part reports its upload to; DEFAULT until the part is given another */
	public static class CallBackInfo {
		/**
		 * One shared instance that every part holds until it is given its own.
		 */
		public static final CallBackInfo DEFAULT = new CallBackInfo();
	}
}

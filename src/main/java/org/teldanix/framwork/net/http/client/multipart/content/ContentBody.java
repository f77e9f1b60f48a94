/*
 * Contract for a multipart body part: a filename, a way to write its bytes to a stream, and a
 * callback info setter.
 */
package org.teldanix.framwork.net.http.client.multipart.content;

import java.io.IOException;
import java.io.OutputStream;

import org.teldanix.framwork.net.http.client.multipart.MultipartEntity;

public interface ContentBody extends ContentDescriptor {
	String getFilename();
	void writeTo(OutputStream out) throws IOException;
	public void setCallBackInfo ( final MultipartEntity.CallBackInfo callBackInfo );
}

/*
 * Receives a request's outcome as a CommonResult and the raw response text.
 */
package org.teldanix.framwork.net.core;

import org.teldanix.framwork.net.bean.CommonResult;

public interface NetworkBackListener{
	public void onNetworkBackListener(CommonResult result, String backString);
}

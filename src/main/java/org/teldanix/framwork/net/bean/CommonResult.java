package org.teldanix.framwork.net.bean;

import java.io.Serializable;

/**
 * Outcome of a request: a result code plus a description (MyHttpClient puts the reply body there).
 */
public class CommonResult implements Serializable {

	public static enum ResultCode {
		RESULT_CODE_SUCCESS, RESULT_CODE_FAILURE, RESULT_CODE_EMPTY, RESULT_CODE_NETWORK_FAILURE
	}

	/**
	 * Defaults to failure, so a result whose code is never set does not read as success.
	 */
	private ResultCode resultCode = ResultCode.RESULT_CODE_FAILURE;
	private String resultDesc;

	/**
	 * desc may hold the raw reply body, not only a message.
	 */
	public static CommonResult resultWithData(ResultCode code, String desc) {
		CommonResult result = new CommonResult();
		result.setResultCode(code);
		result.setResultDesc(desc);
		return result;
	}

	public ResultCode getResultCode() {
		return resultCode;
	}

	public void setResultCode(ResultCode resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	/**
	 * 错误是否给用户看；StateResult decides by its error code
	 */
	public boolean isExposedToUser() {
		// The base class never shows its error to the user; only overrides change that.
		return false;
	}
}

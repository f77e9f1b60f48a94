/*
 * Parses a JSON status reply into a StateResult holding the numeric error code, a mapped result
 * code, a description, a timestamp and an optional extra timestamp. It then sorts error codes into
 * user-visible and nickname cases. A JSONException is printed and the partly filled result is
 * returned.
 */
package org.teldanix.framwork.net.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StateResult extends CommonResult implements Serializable{

	private int errorcode;
	private MCDate timestamp;
	private ExtraResult extraResult;

	public static StateResult resultWithData(String data) {
		StateResult result = new StateResult();
		try {
			JSONObject json = new JSONObject(data);
			int errorCode = json.getInt("errorCode");
			result.setErrorcode(errorCode);
			// Only 1000 and 1005 set a result code here; any other code leaves it unset by this
			// method.
			if(errorCode == 1000){
				result.setResultCode(ResultCode.RESULT_CODE_SUCCESS);
			}else if(errorCode == 1005){
				result.setResultCode(ResultCode.RESULT_CODE_EMPTY);
			}
			// A missing errorDesc or timestamp throws, and the ext block is then skipped.
			result.setResultDesc(json.getString("errorDesc"));
			result.setTimestamp(MCDate.dateWithMilliseconds(json
					.getLong("timestamp")));

			if (json.has("ext")) {
				// "ext" is read as a string and parsed again as JSON.
				JSONObject extraJSONObject = new JSONObject(json.getString("ext"));
				if (extraJSONObject.has("timestamp")) {
					long time = extraJSONObject.getLong("timestamp");
					ExtraResult extra = new ExtraResult();
					extra.setTimestamp(time);
					result.setExtraResult(extra);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Builds a result without parsing, so errorcode stays 0 and isExposedToUser returns false.
	 */
	public static StateResult resultWithData(ResultCode code, String desc) {
		StateResult result = new StateResult();
		result.setResultCode(code);
		result.setResultDesc(desc);
		return result;
	}

	public void show() {
	}

	public void show(String desc) {
	}

	/**
	 * 错误码
	 */
	public int getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(int errorcode) {
		this.errorcode = errorcode;
	}

	public MCDate getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(MCDate timestamp) {
		this.timestamp = timestamp;
	}

	public ExtraResult getExtraResult() {
		return extraResult;
	}

	public void setExtraResult(ExtraResult extraResult) {
		this.extraResult = extraResult;
	}

	/**
	 * 判断错误码是否是用户可见的
	 * 
	 * @return true:可见 <br>
	 *         false：不可见
	 */
	@Override
	public boolean isExposedToUser() {
		boolean isShow = false;
		int code = getErrorcode();
		// The range is inclusive: 2000 and 4000 are shown, 4001 is not, and 4009, the nickname
		// code, is not shown.
		if (code >= 2000 && code <= 4000) {
			isShow = true;
		}
		return isShow;
	}
	
	/**
	 * 修改昵称跳转处理
	 */
	public boolean isReNickName() {
		boolean isShow = false;
		int code = getErrorcode();
		if (code == 4009) {
			isShow = true;
		}
		return isShow;
	}

}

/*
 * Parses the token-check reply and reports a boolean through the callback: true with the
 * transport's code and description when the JSON success flag is set, otherwise false with a
 * failure state.
 */
package org.teldanix.engine.impl;

import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.framwork.net.bean.CommonResult;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.core.NetworkBackListener;
import org.teldanix.framwork.net.engine.AnalyzeBackBlock;

final class CheckTokenBackListener implements NetworkBackListener {
		
	final UserEngineImpl engine;
	final AnalyzeBackBlock resultBack;
	
	CheckTokenBackListener(UserEngineImpl engine, AnalyzeBackBlock result) {
		this.engine = engine;
		this.resultBack = result;
	}
	@Override
	public void onNetworkBackListener(CommonResult commonResult, String serverString) {
		
		try {
			JSONObject jobj = new JSONObject(serverString);
			// optBoolean yields false when the key is missing or not a boolean, so such replies
			// take the failure branch.
			boolean isOK = jobj.optBoolean("success");
			if (isOK) {
				StateResult state = StateResult.resultWithData(
						commonResult.getResultCode(), commonResult.getResultDesc());
				resultBack.OnAnalyzeBackBlockSingle(state, true);
			} else {
				resultBack.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"), false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A body that cannot be parsed gets the same failure report as an unsuccessful reply.
			resultBack.OnAnalyzeBackBlockSingle(StateResult.resultWithData(ResultCode.RESULT_CODE_FAILURE, "RESULT_CODE_FAILURE"), false);
		}
	}
}

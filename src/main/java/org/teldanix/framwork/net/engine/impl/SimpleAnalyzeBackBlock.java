package org.teldanix.framwork.net.engine.impl;

import java.util.List;

import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.AnalyzeBackBlock;

/**
 * Callers override the one they wait for. A failure reported as a single result (MyHttpClient's
 * network and HTTP errors, the engines' parse errors) also reaches OnAnalyzeBackBlock, with a
 * null list, so list callers hear of it too.
 */
public class SimpleAnalyzeBackBlock<T> implements AnalyzeBackBlock<T> {

	@Override
	public void OnAnalyzeBackBlock(StateResult result, List list) {
	}

	@Override
	public void OnAnalyzeBackBlockSingle(StateResult result, T t) {
		// An override of this method must call super if failures should still reach the list
		// callback.
		if (!ResultCode.RESULT_CODE_SUCCESS.equals(result.getResultCode())) {
			OnAnalyzeBackBlock(result, null);
		}
	}
}

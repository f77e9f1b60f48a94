/*
 * Declares requests that fetch and submit sign-in table data, both reporting through an
 * AnalyzeBackBlock.
 */
package org.teldanix.engine;

import java.util.List;

import org.teldanix.framwork.net.engine.AnalyzeBackBlock;

public interface SignEngine {
	/**
	 * 请求签到表数据
	 * */
	public abstract void getSign(AnalyzeBackBlock block,List list);

	/**
	 * 请求提交签到表数据
	 * */
	public abstract void setSign(AnalyzeBackBlock block);

}

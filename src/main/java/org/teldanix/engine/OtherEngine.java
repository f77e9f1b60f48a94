package org.teldanix.engine;

import org.teldanix.framwork.net.engine.AnalyzeBackBlock;

/*-------------------------------------------------------
 * 内容：设置接口
 *--------------------------------------------------------*/
public interface OtherEngine {
	/**
	 * 获取更多模块
	 * */
	public abstract void getCMS(AnalyzeBackBlock block, String time);

	/**
	 * 反馈
	 * */
	public abstract void feed(AnalyzeBackBlock block, String type, String content);
}

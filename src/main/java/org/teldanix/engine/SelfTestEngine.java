package org.teldanix.engine;

import org.teldanix.framwork.net.engine.AnalyzeBackBlock;

/*-------------------------------------------------------
 * 内容：请求自主测试页面的操作
 *--------------------------------------------------------*/
public interface SelfTestEngine {
	/**
	 * 请求试卷列表
	 * */
	public abstract void getTestList(AnalyzeBackBlock block, String userType);

	/**
	 * 请求试卷题目内容
	 * */
	public abstract void getTestQuestion(AnalyzeBackBlock block, String testID);

	/**
	 * 答题时更新答题选项结果
	 * */
	public abstract void updateCheckAnswer(AnalyzeBackBlock block,
			String updateString);

	

	/**
	 * 保存试卷
	 * */
	public abstract void saveTestQuestion(AnalyzeBackBlock block, String testID,
			String userSelect, String loginID);
}

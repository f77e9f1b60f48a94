package org.teldanix.engine;

import org.teldanix.framwork.net.engine.AnalyzeBackBlock;

/*-------------------------------------------------------
 * 内容：请求教学评价接口
 *--------------------------------------------------------*/
public interface EvaluationEngine {

	/**
	 * 请求该学期的总体评估
	 * */
	public abstract void getTotalEvaluation(AnalyzeBackBlock block,
			String xnxq01id);

	/**
	 * 请求教学评估问卷
	 * */
	public abstract void getEvaluation(AnalyzeBackBlock block, int type,
			String xnxq01id);

	/**
	 * 提交教学评估问卷
	 * */
	public abstract void saveEvaluation(AnalyzeBackBlock block,
			String questionID, String myanswer, float score, String optionID);
}

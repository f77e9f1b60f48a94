/*
 * Declares requests for teaching plans, scores and the service menu, each answered through an
 * AnalyzeBackBlock.
 */
package org.teldanix.engine;

import org.teldanix.framwork.net.engine.AnalyzeBackBlock;

public interface EduServerEngine {
	public abstract void getEduPlans(AnalyzeBackBlock block);

	public abstract void getEduScore(AnalyzeBackBlock block);

	public abstract void getServiceMenu(AnalyzeBackBlock block);
}

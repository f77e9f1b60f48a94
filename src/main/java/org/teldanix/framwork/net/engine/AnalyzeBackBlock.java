package org.teldanix.framwork.net.engine;

import java.util.List;

import org.teldanix.framwork.net.bean.StateResult;

/**
 * Receives what an engine made of a reply: a list, or a single object of type T.
 */
public interface AnalyzeBackBlock<T> {

	/**
	 * list is a raw list; the engine picks the element type, and callers cast.
	 */
	public void OnAnalyzeBackBlock(StateResult result, List list);

	public void OnAnalyzeBackBlockSingle(StateResult result, T t);
}

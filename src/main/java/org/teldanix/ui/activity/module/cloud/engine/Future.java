/*
 * Handle for a submitted job: cancel it, wait for it, or peek.
 */
package org.teldanix.ui.activity.module.cloud.engine;

public interface Future {
	void cancel();

	Object get();

	Object getWithoutBlock();

	boolean isCancelled();

	boolean isDone();

	void waitDone();
}

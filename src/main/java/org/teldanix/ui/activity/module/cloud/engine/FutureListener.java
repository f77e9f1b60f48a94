/*
 * Callback that FutureTask runs once a job finishes uncancelled.
 */
package org.teldanix.ui.activity.module.cloud.engine;

public interface FutureListener {
	void onFutureDone(FutureTask future);
}

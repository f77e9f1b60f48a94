/*
 * Work unit: call produces the result; getTask exposes an associated object.
 */
package org.teldanix.ui.activity.module.cloud.engine;

public interface Job {
	Object call();

	Object getTask();
}

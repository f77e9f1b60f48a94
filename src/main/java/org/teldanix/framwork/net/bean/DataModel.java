/*
 * Abstract base for models built from data; validation accepts everything.
 */
package org.teldanix.framwork.net.bean;

public abstract class DataModel {
	
	public abstract DataModel modelWithData(Object obj);

	/**
	 * 数据是否合法
	 */
	public boolean isValidData(Object data) {
		return true;
	}
}

/*
 * Declares storage operations for dynamic messages: list all, insert or delete one, insert many,
 * delete all.
 */
package org.teldanix.db;

import java.util.ArrayList;

import org.teldanix.bean.msg.DynamicMsg;

public interface DynamMsgDao {

	public ArrayList getAll();
	public void insert(DynamicMsg msg);
	public void del(DynamicMsg msg);
	public void insertAll(ArrayList msgs);
	public void delAll();
	
}

/*
 * Serializable comment record with id, author, date, content, a deletable flag kept as a string,
 * and an optional friend reference.
 */
package org.teldanix.bean;

import java.io.Serializable;

public class Review  implements Serializable{
	public String comId 	= "";
	public String comUserPic = "";
	public String comUserName = "";
	public String comPublishDate = "";
	public String comContent = "";
	public String comUserId = "";
	public String isCanDel = "";
	/**
	 * Unlike the strings above, which start as "", atFriend stays null until it is assigned.
	 */
	public Friend atFriend;
	
	

}

package org.teldanix.bean;

import java.io.Serializable;

/**
 * A friend (followed, fan or found user).
 */
public class Friend implements Serializable {
	public String id = "";
	public String userName = "";
	public String userPic = "";
	public String status = ""; // MYFOLLOW, EACHFOLLOW, FOLLOWME, OTHER
	public String type = "";
	public String range = ""; // userRange joined by ","
	/**
	 * Array form of range; this class does not keep the two in step.
	 */
	public String[] userRange;
	public boolean isAtSelect;
}

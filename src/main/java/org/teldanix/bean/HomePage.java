package org.teldanix.bean;

import java.util.ArrayList;

/**
 * A user's home page: who it is, how the current user follows them, and their posts.
 */
public class HomePage {
	public String userId;
	public String userPic;
	public String nick;
	public String attentionStatus; // MYFOLLOW, EACHFOLLOW, FOLLOWME, OTHER
	/**
	 * Raw list; the element type is not fixed here, so readers must cast.
	 */
	public ArrayList selfDynamics;
}

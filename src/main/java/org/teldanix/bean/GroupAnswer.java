package org.teldanix.bean;

import java.util.ArrayList;

/**
 * The answers one user gave to a question.
 */
public class GroupAnswer {
	public String userId;
	/**
	 * Starts empty, never null, on a new instance.
	 */
	public ArrayList<Answer> answers = new ArrayList<Answer>();
}

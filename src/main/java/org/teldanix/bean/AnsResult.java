package org.teldanix.bean;

import java.util.ArrayList;

/**
 * The result of a self-test, per point of knowledge.
 */
public class AnsResult {
	public boolean allowshowanswer;
	public int currentScore;
	public int maxScore;
	public String title;
	public String position;
	/**
	 * One entry per point of knowledge, set only through setPoint; no getter here.
	 */
	private ArrayList<AnsDetails> point;

	public void setPoint(ArrayList<AnsDetails> point) {
		this.point = point;
	}
}

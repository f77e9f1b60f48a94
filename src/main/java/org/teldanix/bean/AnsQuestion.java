package org.teldanix.bean;

/**
 * One question of a self-test result: the user's option against the correct one.
 */
public class AnsQuestion {
	public int questionIndex;
	public String correctOption;
	/**
	 * The option chosen by the user; correctness records how it compares with correctOption.
	 */
	public String userOption;
	public int correctness; // 0/1/2 错/对/未答
	public String solution;
}

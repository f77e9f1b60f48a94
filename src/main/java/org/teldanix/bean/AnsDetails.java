package org.teldanix.bean;

import java.util.ArrayList;

/**
 * One point of knowledge of a self-test result and its questions.
 */
public class AnsDetails {
	public String loreTitle;
	/**
	 * Filled only through setQuestions; this class offers no getter for it.
	 */
	private ArrayList<AnsQuestion> questions;

	public void setQuestions(ArrayList<AnsQuestion> questions) {
		this.questions = questions;
	}
}

package org.teldanix.bean;

/**
 * How a self-test is run (the testrole XML that TestsParser reads).
 */
public class AnsRule {
	/**
	 * Parsed from the testrole XML; showanswer and onanswerbuttonclick stay raw strings.
	 */
	public boolean localtest;
	public int scoreshownow;
	public String showanswer;
	public String onanswerbuttonclick;
	public boolean showpointsofknowledge;

}

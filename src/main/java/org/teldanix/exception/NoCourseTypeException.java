/*
 * Checked exception whose fixed message reports coursetype.xml as missing.
 */
package org.teldanix.exception;

public class NoCourseTypeException extends Exception {

	private static final long serialVersionUID = 5332976726160879174L;
	
	public NoCourseTypeException() {
		super("This coursetype.xml file was not found !");
	}

}

/*
 * Checked exception whose fixed message reports that scormconfig.xml was not found.
 */
package org.teldanix.exception;

public class NoFindScormXmlException extends Exception {

	private static final long serialVersionUID = -1649459301042015788L;
	
	public NoFindScormXmlException() {
		super("This scormconfig.xml file was not found !");
	}

}

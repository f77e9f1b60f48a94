/*
 * Date subclass built from epoch milliseconds; dateWithMilliseconds is a static shorthand for the
 * constructor.
 */
package org.teldanix.framwork.net.bean;

import java.util.Date;

/**
 * A server timestamp.
 */
public class MCDate extends Date {

	public MCDate(long milliseconds) {
		super(milliseconds);
	}

	public static MCDate dateWithMilliseconds(long milliseconds) {
		return new MCDate(milliseconds);
	}
}

/*
 * Package-private string holder for one event: ids, URL, timing values, codes, referrer, names and
 * error fields.
 */
package org.teldanix.jalnorio.log;

public class BeanEvent {



	String eventid;

	String url;

	String beginTime;

	String endTime;

	String loadTime;

	String duration;

	String eventType;

	String eventCode;

	String previousCode;

	String referrer;

	String eventName;

	String eventDesc;
	String errorCode;
	String errorMsg;
	String pageTitle;

}

package org.teldanix.bean;

/**
 * A mobile service of the site (ServiceParser's mobileService entry).
 */
public class CourseService {
	public String href;
	/**
	 * Whether href is to be opened with the app's cookies, as read from mobileService.
	 */
	public boolean needCookie;
	public String icoUrl;
	public String serviceName;
}

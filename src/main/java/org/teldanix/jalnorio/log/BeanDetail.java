/*
 * Groups screen, app and terminal beans with preset browser and platform strings.
 */
package org.teldanix.jalnorio.log;

public class BeanDetail {

	String browser = "android";
	String platform = "terminal";

	BeanScreen screen;
	BeanApp app;
	BeanTerminal terminal;
}

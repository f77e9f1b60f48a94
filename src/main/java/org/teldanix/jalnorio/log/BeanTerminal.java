/*
 * Holds terminal details (operator, device ID, MAC, OS, device name, position) as public strings,
 * mostly with chainable setters.
 */
package org.teldanix.jalnorio.log;

public class BeanTerminal {

	/**
	 * Starts as an empty string, unlike the other fields, which stay null until they are set.
	 */
	public String telecommunicasOperator = "";
	public String deviceID;
	public String deviceMac;
	public String os;
	public String deviceName;
	public String position;
	public String getTelecommunicasOperator() {
		return telecommunicasOperator;
	}
	/**
	 * Unlike the other setters this returns void, so it cannot be chained.
	 */
	public void setTelecommunicasOperator(String telecommunicasOperator) {
		this.telecommunicasOperator = telecommunicasOperator;
	}
	public BeanTerminal setDeviceID(String deviceID) {
		this.deviceID = deviceID;
		return this;
	}
	public BeanTerminal setDeviceMac(String deviceMac) {
		this.deviceMac = deviceMac;
		return this;
	}
	public BeanTerminal setDeviceName(String deviceName) {
		this.deviceName = deviceName;
		return this;
	}
	public BeanTerminal setOs(String os) {
		this.os = os;
		return this;
	}
	public BeanTerminal setPosition(String position) {
		this.position = position;
		return this;
	}
	
	

}

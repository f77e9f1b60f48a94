package org.teldanix.bean;

/**
 * A user who has logged in on this device (AccountDao's "account" row).
 */
public class Account {
	public String name;
	public String loginId;
	public String nick;
	public String jginfo; // JGID结构（json格式）
	public String tip;
	public String token;
	public String type;
	public String headphotoURL;
	public String siteName;
	public String gName;
	public String mName;
	public String eduName;
	public String sexName;
	/**
	 * Only getPassword reads it; the constructor is the one place it is ever set.
	 */
	private String password;

	/**
	 * Only name and password are set here; every other field stays null until assigned.
	 */
	public Account(String name, String password) {
		this.name = name;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public String getPassword() {
		return password;
	}
}

/*
 * Holds a user's charset, domain, IP, language, login id, site code and uid with plain getters and
 * setters.
 */
package org.teldanix.jalnorio.log;

public class BeanUser {
    /**
     * Defaults to "UTF-8"; every other field stays null until its setter runs.
     */
    String charset = "UTF-8";
    String domain;
    String ip;
    String language;
    String loginId;
    String siteCode;
    String uid;
	public String getCharset() {
		return charset;
	}
	public String getDomain() {
		return domain;
	}
	public String getIp() {
		return ip;
	}
	public String getLanguage() {
		return language;
	}
	public String getLoginId() {
		return loginId;
	}
	public String getSiteCode() {
		return siteCode;
	}
	public String getUid() {
		return uid;
	}
	/**
	 * These setters return void, so unlike BeanApp or BeanTerminal they cannot be chained.
	 */
	public void setCharset(String charset) {
		this.charset = charset;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}

/*
 * Getter-and-setter bean for a cookie's name, value, path, domain and version; values are stored
 * as given, with no checking or derivation, so a null or empty value passes through unchanged.
 */
package org.teldanix.bean;

/**
 * A cookie as CookieDao stores it.
 */
public class MyCookie {
	private String name;
	private String value;
	private String path;
	private String domain;
	private int version;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}

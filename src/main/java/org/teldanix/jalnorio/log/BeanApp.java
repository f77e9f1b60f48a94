/*
 * Holds an app's code, description, name and version as public strings; each setter returns the
 * same instance, so calls can be chained in one expression.
 */
package org.teldanix.jalnorio.log;

public class BeanApp {
	public String code;
	public String description;
	public String name;
	public String version;
	
	public BeanApp setCode(String code) {
		this.code = code;
		return this;
	}
	public BeanApp setDescription(String description) {
		this.description = description;
		return this;
	}
	public BeanApp setName(String name) {
		this.name = name;
		return this;
	}
	public BeanApp setVersion(String version) {
		this.version = version;
		return this;
	}
	
	

}

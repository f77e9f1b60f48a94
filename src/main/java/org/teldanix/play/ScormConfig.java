/*
 * Holds a completion fraction and two type strings behind plain getters and setters, with no
 * validation.
 */
package org.teldanix.play;

public class ScormConfig {
	float part;
	String stype, type;
	
	public float getPart() {
		return part;
	}
	
	public String getSType(){
		return stype;
	}
	
	public String getType(){
		return type;
	}
	
	public void setPart(final float part) {
		this.part = part;
	}
	
	public void setSType(final String stype){
		this.stype = stype;
	}
	
	public void setType(final String type){
		this.type = type;
	}
}

/*
 * Menu entry bean whose setters each return the same instance so calls can be chained; entries
 * sort by their order string.
 */
package org.teldanix.bean.edu;

public class EduMenu implements Comparable {
	
	private String menuID;
	
	private String menuName;
	
	private String menuOrder;

	private String menuIoc;
	
	
	/**
	 * Compares order values as strings, so "10" sorts before "9"; a null order on this entry
	 * throws NullPointerException, and a non-EduMenu argument throws ClassCastException.
	 */
	public int compareTo(Object eMenu) {
		return this.getMenuOrder().compareTo(((EduMenu)eMenu).getMenuOrder());
	}

	public String getMenuID() {
		return menuID;
	}

	public String getMenuIoc() {
		return menuIoc;
	}

	public String getMenuName() {
		return menuName;
	}

	public String getMenuOrder() {
		return menuOrder;
	}

	public EduMenu setMenuID(String menuID) {
		this.menuID = menuID;
		return this;
	}

	public EduMenu setMenuIoc(String menuIoc) {
		this.menuIoc = menuIoc;
		return this;
	}

	public EduMenu setMenuName(String menuName) {
		this.menuName = menuName;
		return this;
	}

	public EduMenu setMenuOrder(String menuOrder) {
		this.menuOrder = menuOrder;
		return this;
	}

}

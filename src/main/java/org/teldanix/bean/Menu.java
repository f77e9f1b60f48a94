/*
 * Describes one menu entry by id, name, icon and order strings, and sorts menus by comparing their
 * order strings.
 */
package org.teldanix.bean;

/**
 * Implements the raw Comparable type, so compareTo receives an Object and must cast it to Menu.
 */
public class Menu implements Comparable {

    /**
     * All four fields start as empty strings, so an unset order sorts before any non-empty one.
     */
    public String menuId    = "";
    public String menuName  = "";
    public String menuIoc   = "";       //图标
    public String menuOrder = "";

    @Override
    public int compareTo(Object another) {

        // The comparison is by text, not by number: "10" sorts before "9". A non-Menu argument
        // throws ClassCastException, and a null order string on either side throws
        // NullPointerException.
        return (this.menuOrder).compareTo(((Menu) another).getMenuOrder());
    }

    public String getMenuId() {

        return menuId;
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

    public void setMenuId(String menuId) {

        this.menuId = menuId;
    }

    public void setMenuIoc(String menuIoc) {

        this.menuIoc = menuIoc;
    }

    public void setMenuName(String menuName) {

        this.menuName = menuName;
    }

    public void setMenuOrder(String menuOrder) {

        this.menuOrder = menuOrder;
    }

    @Override
    public String toString() {

        return "Menu{" + "menuId='" + menuId + '\'' + ", menuName='" + menuName + '\'' + ", menuIoc='" + menuIoc + '\'' + ", menuOrder='" + menuOrder
                + '\'' + '}';
    }
}

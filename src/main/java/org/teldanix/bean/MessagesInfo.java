/*
 * Deprecated container that groups a typed MessageInfo list with three untyped lists and site and
 * type values.
 */
package org.teldanix.bean;

import java.util.ArrayList;

@Deprecated
public class MessagesInfo {
    public String[]    site;
    public String      type;

    public ArrayList<MessageInfo> message;

    /**
     * These raw ArrayLists carry no element type, so readers must cast each element themselves.
     */
    public ArrayList   sysMsg;
    public ArrayList   lessonMsg;
    public ArrayList   dynamicMsg;

}

/*
 * Serializable record for one message item: common fields, fields for dynamic messages, and two
 * boolean flags that start false.
 */
package org.teldanix.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's shape. Adding or removing
 * a field changes it and breaks reading previously serialized data.
 */
public class MessageInfo implements Serializable {
    public String  id      = "";
    public String  date    = "";
    public String  author  = "";
    public String  title   = "";
    public String  content = "";
    public String  typeId  = "";
    public boolean isRead  = false;

    // 动态消息
    public String  msgTop    = "";
    public String  responser = "";
    public User    usr;
    public boolean isDelete  = false;         //用于删除的标记
    public boolean isCheck   = false;
}

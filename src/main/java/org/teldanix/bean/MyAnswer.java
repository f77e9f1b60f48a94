/*
 * Holds one answer entry: the sender, text or picture content, a time, and flags plus an upload
 * status and failure path for local entries.
 */
package org.teldanix.bean;

import java.util.ArrayList;

public class MyAnswer {
    /**
     * Both flags start true, while isLocal below starts false.
     */
    public boolean isLeft = true;
    public boolean isText = true;
    public String  userId        = "";
    public String  userName = "";
    public String  userPic = "";
    public String  content = ""; // 回复内容（教师端）
    public String  answerPic = "";
    public String  answerPicBig = "";
    public String  time          = "";
    public boolean isLocal       = false;
    public int     uploadStatus = 0;
    public String  failPath = "";
    /**
     * Unlike the string fields, which start as "", imgs stays null until it is assigned.
     */
    public ArrayList<String> imgs;
    public String title = "";
}

/*
 * Holds a user's public profile fields as strings that start empty, so an unset value reads as ""
 * rather than null.
 */
package org.teldanix.bean;

//用户实体类
public class User {

    public String userId         = "";
    public String userName       = "";
    public String photo          = "";
    public String mobilePhone  = "";
    public String QQ  = "";
    public String email  = "";
    public String major  = "";
    public String site  = "";
    public String edu  = "";
    public String grade  = "";
    public String dynamicId         = "";              //可以用于所有的信息查询

}

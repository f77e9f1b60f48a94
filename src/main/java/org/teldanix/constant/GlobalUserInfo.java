/*
 * Keeps the logged-in user's profile and session as static fields, where empty strings and -1
 * stand for no user. logout writes those defaults back into the user fields and sets ISLOGIN to
 * false. It then calls ActivityManager's killAll and drops the player controller held in
 * GloableParameters.
 */
package org.teldanix.constant;

import org.teldanix.ui.activity.GloableParameters;
import org.teldanix.utils.ActivityManager;

/**
 * 登陆用户信息
 *
 */
public abstract class GlobalUserInfo {
	/**全局用户信息参数*/
	//是否已经登陆
	public static boolean ISLOGIN;
    // 当前登录用户的登录站点
    public static String  USERSITECODE="";
    // 用户id
    public static String  USERID="";
    // 用户名称
    public static String USERNAME="";
	// 头像URL
	public static String  USERPHOTO = "";

	//用户token
	public static String USERTOKEN="";
	// 用户密码
	public static String USERPWD="";
	// qq帐号
	public static String USERQQ="";
	// 手机号
	public static String	USERPHONE="";
	// 邮箱
	public static String  USEREMAIL="";
	// 用户积分
	public static int USERINTEGRAL = -1;
	// 专业
	public static String MAJOR = "";
	// 学历
	public static String EDU = "";
	// 年级
	public static String GRADE = "";
	private GlobalUserInfo(){}

    // 退出登录
    public static void logout() {
        GlobalUserInfo.USERID = "";
        GlobalUserInfo.USERNAME = "";
        GlobalUserInfo.USERPHOTO = "";
        GlobalUserInfo.USERTOKEN = "";
        GlobalUserInfo.USERPWD = "";
        GlobalUserInfo.USERQQ = "";
        GlobalUserInfo.USERPHONE = "";
        GlobalUserInfo.USEREMAIL = "";
        GlobalUserInfo.EDU = "";
        GlobalUserInfo.GRADE = "";
        // -1 is the same value the field starts with, so after logout it reads exactly as before
        // any login.
        GlobalUserInfo.USERINTEGRAL = -1;
        // USERSITECODE and MAJOR are not reset above and keep their previous values.
        ISLOGIN = false;
        // 退出所有的activity
        ActivityManager.getInstance().killAll();
        // 播放器maincontroller
        GloableParameters.myController = null;
    }
}

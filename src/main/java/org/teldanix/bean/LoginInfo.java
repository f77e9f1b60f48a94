/*
 * Holds the fields returned by a login and turns a JSON array of site entries into Site objects,
 * each holding one string per named server action. initSite fills the site array in input order
 * and reads every listed key with getString. When exactly one site is present, initSite passes it
 * to GlobalURL.updateUrl. With zero sites or several, initSite does not touch GlobalURL. The other
 * fields are plain public strings that callers assign directly.
 */
package org.teldanix.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teldanix.constant.GlobalURL;

public class LoginInfo {
    /**
     * Every String field in this block starts as an empty string, so an unset value reads as ""
     * rather than null.
     */
    public String                     studentId     = "";  // 学号
    public String                     nick          = "";     // 昵称
    public String                     trueName      = "";  // 真实姓名
    public String                     id            = "";
    public String                     token         = "";  // 成功后返回业务交互token
    public String                     tip           = "";      // 提示
    public String                     type          = "";
    public String                     jginfo        = "";    // JGID结构（json格式）
    public String                     headphotoURL  = "";
    public String                     siteName      = "";
    public String                     gName         = "";
    public String                     mName         = "";
    public String                     eduName       = "";
    public String                     sexName       = "";
    /**
     * Stays null until initSite runs. After that its length equals the JSON array's length, so an
     * empty array gives a zero-length array, not null.
     */
    public Site[]                     site;

    /** 初始化站点信息 */
    public void initSite(JSONArray siteArray) throws JSONException {

        // The array is assigned to the field before any element is parsed. A failure partway
        // through therefore leaves site holding the entries parsed so far and null in every slot
        // after the failed one.
        site = new Site[siteArray.length()];
        for (int i = 0; i < siteArray.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, and getString
            // throws when a key is absent. A single missing key aborts the whole call, and nothing
            // reaches GlobalURL.
            JSONObject object = siteArray.getJSONObject(i);
            // Site is an inner (non-static) class, so each instance is created bound to this
            // LoginInfo.
            site[i] = new Site();
            site[i].commitDownloadTimeAct = object.getString("commitDownloadTimeAct");
            site[i].commitRecordAct = object.getString("commitRecordAct");
            site[i].getCourseMsgAct = object.getString("getCourseMsgAct");
            site[i].getCourseScoreList = object.getString("getCourseScoreList");
            site[i].getProgramList = object.getString("getProgramList");
            site[i].getPublicMsgAct = object.getString("getPublicMsgAct");
            site[i].getPublicMsgContent = object.getString("getPublicMsgContent");
            site[i].getRecCourseCategoryAct = object.getString("getRecCourseCategoryAct");
            site[i].getRecCoursesAct = object.getString("getRecCoursesAct");
            site[i].getSelectedCourseAct = object.getString("getSelectedCourseAct");
            site[i].isShowWaterMark = object.getString("isShowWaterMark");
            // Keys are matched case-sensitively, so the server must send exactly "JGID",
            // "JGProxyURL", "JGTitle" and "JGURL".
            site[i].JGID = object.getString("JGID");
            site[i].JGProxyURL = object.getString("JGProxyURL");
            site[i].JGTitle = object.getString("JGTitle");
            site[i].JGURL = object.getString("JGURL");
            site[i].limitDevMax = object.getString("limitDevMax");
            site[i].markMsgReaded = object.getString("markMsgReaded");
            site[i].selectCourseAct = object.getString("selectCourseAct");
            site[i].themeURL = object.getString("themeURL");
            site[i].getRecordAct = object.getString("getRecordAct");
            site[i].getDynamics = object.getString("getDynamics");
            site[i].getMyAttentions = object.getString("getMyAttentions");
            site[i].getMyFans = object.getString("getMyFans");
            site[i].getSelfDynamic = object.getString("getSelfDynamic");
            site[i].getMyRecommendFriends = object.getString("getMyRecommendFriends");
            site[i].publishDynamic = object.getString("publishDynamic");
            // The key is read exactly as spelled here, so the JSON must use this same spelling for
            // the lookup to succeed.
            site[i].getMyFridends = object.getString("getMyFridends");
            site[i].addAttention = object.getString("addAttention");
            site[i].cancelAttention = object.getString("cancelAttention");
            site[i].commentDynamic = object.getString("commentDynamic");
            site[i].delDynamic = object.getString("delDynamic");
            site[i].getMenus = object.getString("getMenus");
            site[i].getItems = object.getString("getItems");
            site[i].getRecords = object.getString("getRecords");
            site[i].getStuInfo = object.getString("getStuInfo");
            site[i].setStuInfo = object.getString("setStuInfo");
        }

        // The global URLs change only for a single-site login. For example, a two-element array
        // fills site[0] and site[1], but updateUrl is never called.
        if (site.length == 1)
            GlobalURL.updateUrl(site[0]);

    }

    /** 内部类，站点信息 */
    public class Site {

        /**
         * Every field of Site is null until initSite assigns it, and each takes the value of the
         * JSON key with the same name.
         */
        public String getPublicMsgContent;
        public String getCourseMsgAct;
        public String getSelectedCourseAct;
        public String getRecCoursesAct;
        public String JGID;
        public String getCourseScoreList;
        public String markMsgReaded;
        public String commitRecordAct;
        public String selectCourseAct;
        public String getProgramList;
        public String JGTitle;
        public String themeURL;
        public String isShowWaterMark;
        public String limitDevMax;
        public String commitDownloadTimeAct;
        public String JGProxyURL;
        public String JGURL;
        public String getRecCourseCategoryAct;
        public String getPublicMsgAct;
        // 动态相关的URL
        public String getRecordAct;
        public String getDynamics;
        public String getMyAttentions;
        public String getMyFans;
        public String getSelfDynamic;
        public String getMyRecommendFriends;
        public String publishDynamic;
        public String getMyFridends;
        public String addAttention;
        public String cancelAttention;
        public String commentDynamic;
        public String delDynamic;
        public String getMenus;
        public String getItems;
        public String getRecords;
        public String getStuInfo;
        public String setStuInfo;

        @Override
        public String toString() {
            // Only the fields from getPublicMsgContent through getPublicMsgAct are printed. The
            // fields from getRecordAct onward are left out of the string.
            return "Site [getPublicMsgContent=" + getPublicMsgContent + ", getCourseMsgAct=" + getCourseMsgAct
                    + ", getSelectedCourseAct=" + getSelectedCourseAct + ", getRecCoursesAct=" + getRecCoursesAct
                    + ", JGID=" + JGID + ", getCourseScoreList=" + getCourseScoreList + ", markMsgReaded="
                    + markMsgReaded + ", commitRecordAct=" + commitRecordAct + ", selectCourseAct=" + selectCourseAct + ", getProgramList="
                    + getProgramList + ", JGTitle=" + JGTitle + ", themeURL=" + themeURL + ", isShowWaterMark="
                    + isShowWaterMark + ", limitDevMax=" + limitDevMax + ", commitDownloadTimeAct=" + commitDownloadTimeAct
                    + ", JGProxyURL=" + JGProxyURL + ", JGURL=" + JGURL + ", getRecCourseCategoryAct=" + getRecCourseCategoryAct
                    + ", getPublicMsgAct=" + getPublicMsgAct + "]";
        }

    }

}

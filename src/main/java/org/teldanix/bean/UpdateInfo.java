/*
 * Software update details held behind getter and setter pairs. Unlike SoftWareInfo, enforeUpdate
 * here is a String and the setters return void, so calls cannot be chained.
 */
package org.teldanix.bean;

/**
 * 软件更新实体类
 * 
 */
public class UpdateInfo {

    public String apkUrl;
    public String appType;
    public String curAppVersion;
    /**
     * Stored as text, so callers must compare strings rather than test a boolean; the field is
     * null until set.
     */
    public String enforeUpdate;
    public String desc;

    public String getApkUrl() {

        return apkUrl;
    }

    public String getAppType() {

        return appType;
    }

    public String getCurAppVersion() {

        return curAppVersion;
    }

    public String getDesc() {

        return desc;
    }

    public String getEnforeUpdate() {

        return enforeUpdate;
    }

    public void setApkUrl(String apkUrl) {

        this.apkUrl = apkUrl;
    }

    public void setAppType(String appType) {

        this.appType = appType;
    }

    public void setCurAppVersion(String version) {

        this.curAppVersion = version;
    }

    public void setDesc(String desc) {

        this.desc = desc;
    }

    public void setEnforeUpdate(String enforeUpdate) {

        this.enforeUpdate = enforeUpdate;
    }

    @Override
    public String toString() {

        // Prints apkUrl last, after the other four fields. Unset fields appear as "null".
        return "UpdateInfo [appType=" + appType + ", curAppVersion=" + curAppVersion + ", enforeUpdate=" + enforeUpdate + ", desc=" + desc + ", apkUrl=" +
                apkUrl + "]";
    }
}

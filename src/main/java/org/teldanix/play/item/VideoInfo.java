/*
 * Groups six URL strings for one video; each starts empty rather than null, so toString prints
 * blanks for unset fields.
 */
package org.teldanix.play.item;

public class VideoInfo {
    public String videoUrl = "";
    public String mediaUrl = "";
    public String picUrl = "";
    public String rootURL = "";
    public String screenUrl = "";
    public String slideUrl = "";

    @Override
    public String toString() {
        return "VideoInfo [videoUrl=" + videoUrl + ", mediaUrl=" + mediaUrl
                + ", picUrl=" + picUrl + ", rootURL=" + rootURL
                + ", screenUrl=" + screenUrl + ", slideUrl=" + slideUrl + "]";
    }


}

/*
 * Holds one menu entry for InfoAdapter, exposed as public fields plus getters and setters: its
 * tree level, icon and arrow drawable ids, left text margin, title, content url, image url,
 * channel id and type.
 */
package org.teldanix.ui.adapter;

public class InfoItem {
    public int level;
    public int imgRes;
    public int imgResClick;
    /**
     * Drawable id of the collapsed arrow; 0 makes InfoAdapter hide the arrow.
     */
    public int imgArrow;
    public int imgArrowClick;
    /**
     * Left text margin in pixels; 0 makes InfoAdapter use 48.
     */
    public int margin;
    // 内容URL
    public String url;
    private int chnlId;
    /**
     * "single" opens url in a web page; any other value opens the channel's article list.
     */
    private String type;
    public String imgUrl;
    public String title;

    public InfoItem(int level) {
        this.level = level;
    }
    public int getChnlId()
    {
        return chnlId;
    }
    public int getImgArrow()
    {
        return imgArrow;
    }
    public int getImgArrowClick()
    {
        return imgArrowClick;
    }
    public int getImgRes()
    {
        return imgRes;
    }
    public int getImgResClick()
    {
        return imgResClick;
    }
    public int getLevel()
    {
        return level;
    }
    public String getTitle()
    {
        return title;
    }
    public String getType()
    {
        return type;
    }
    public void setChnlId(int chnlId)
    {
        this.chnlId = chnlId;
    }
    public void setImgArrow(int imgArrow)
    {
        this.imgArrow = imgArrow;
    }
    public void setImgArrowClick(int imgArrowClick)
    {
        this.imgArrowClick = imgArrowClick;
    }
    public void setImgRes(int imgRes)
    {
        this.imgRes = imgRes;
    }
    public void setImgResClick(int imgResClick)
    {
        this.imgResClick = imgResClick;
    }
    public void setLevel(int level)
    {
        this.level = level;
    }
    public void setTitle(String title)
    {
        this.title = title;
    }
    public void setType(String type)
    {
        this.type = type;
    }
}

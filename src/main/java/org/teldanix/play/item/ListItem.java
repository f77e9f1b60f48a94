/*
 * Mutable entry for one slide or timed item, filled field by field by the SAX handlers in this
 * package and read through its getters.
 */
package org.teldanix.play.item;

public class ListItem {
    public String image;
    public String title;
    public String file;
    public long time;
    public String index;
    public String _time = "";
    public String quiz;
    public boolean bquiz;
    public int level = 0;
    public boolean passed = false;
    public boolean hidden = false;
    public boolean isNew;
    public String param;

    /**
     * time stays -1 until a handler stores a parsed value.
     */
    public ListItem() {
        time = -1;
    }

    public String getFile() {
        return file;
    }

    public String getImage() {
        return image;
    }

    public long getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHide() {
        return hidden;
    }

    public boolean isPass() {
        return passed;
    }

    public boolean isQuiz() {
        return bquiz;
    }

    public void setPass(boolean b) {
        passed = b;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}

/*
 * Builds a list of ListItem entries from presentation XML and logs each element. Title text inside
 * a slide adds a new entry, and each item element inside a slide adds one whose image name is
 * built from path, the current TimeLine number and the item's position in it. Later time, hidden
 * and file text update info, the newest entry. A hidden value of true removes the last entry and
 * keeps file text away from the entry now current. getContentHandler hands this object to whatever
 * runs the parse.
 */
package org.teldanix.play.item;

import android.util.Log;

import java.util.List;
import java.util.Locale;

import org.teldanix.play.item.base.MySaxHanderl;
import org.teldanix.utils.TimeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PresentaHandler extends DefaultHandler implements MySaxHanderl {
    private static final String TAG = "PresentaHandler";

    private boolean mIsTitleTag = false;
    private boolean mIsTimeTag = false;
    private boolean mIsHiddenTag = false;
    private boolean mIsItemTag = false;
    private boolean mIsSlideTag = false;
    private boolean mIsFileTag = false;
    /**
     * Set when hidden text of true removed an entry; reset by the next title.
     */
    private boolean deleted = false;

    private boolean mIsCourseTitleTag = false;

    /**
     * Starts at -1 so the first TimeLine element is numbered 0; items before any TimeLine get -1
     * in their image name.
     */
    private int timeLineCount = -1;
    private int nodeCount = 0;

    private ListItem info = null;
    /**
     * First attribute of the current slide, copied into the level of each item in it.
     */
    private int index = 0;

    private List list;
    private String path;

    public PresentaHandler(List list, String path) {
        this.list = list;
        this.path = path;
    }

    private void format(String str) {
        String[] all = str.split(":");
        long hour = Integer.valueOf(all[0]) * 3600000;
        long min = Integer.valueOf(all[1]) * 60000;
        long sec = Integer.valueOf(all[2]) * 1000;
    }

    /**
     * Missing or non-numeric input gives 0; unlike the level in PPTSAXHandler, values above 1 are
     * kept.
     */
    private int getIndex(String str) {
        int res = 0;
        try {
            res = Integer.parseInt(str);
        } catch (Exception e) {
            res = 0;
        }
        return res;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (!mIsCourseTitleTag && mIsSlideTag) {
            if (mIsTitleTag) {
                deleted = false;
                info = new ListItem();
                info.title = new String(ch, start, length);
                // Title entries get this fixed image string and isNew, while item entries get a
                // generated name and keep isNew false.
                info.image = "@#$%";
                info.isNew = true;
                list.add(info);
            } else if (mIsTimeTag) {
                String time = new String(ch, start, length);
                // The millisecond value from TimeUtils is cast to int before it is stored in the
                // long time field.
                info.time = (int) TimeUtils.getMillisecond(time);
            } else if (mIsHiddenTag) {
                String hide = new String(ch, start, length);
                if (hide.toLowerCase(Locale.US).equals("true")) {
                    // Removes whatever entry is last in the list at this point.
                    list.remove(list.size() - 1);
                    deleted = true;
                }
            } else if (mIsItemTag) {
                info.title = new String(ch, start, length);
            } else if (mIsFileTag) {
                // File text only sets the quiz fields; unlike PPTSAXHandler, the path is not
                // stored in file.
                if (!deleted) {
                    String file = new String(ch, start, length);
                    if (file.contains("quiz/")) {
                        info.bquiz = true;
                        info.quiz = file;
                    } else {
                        info.bquiz = false;
                    }
                }
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
        Log.d(TAG, "end-parser xml.");
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        Log.d(TAG, "end-ele :" + localName);
        if (localName.equals("title")) {
            mIsTitleTag = false;
        } else if (localName.equals("time")) {
            mIsTimeTag = false;
        } else if (localName.equals("hidden")) {
            mIsHiddenTag = false;
        } else if (localName.equals("item")) {
            mIsItemTag = false;
        } else if (localName.equals("slide")) {
            mIsSlideTag = false;
        } else if (localName.equals("file")) {
            mIsFileTag = false;
        } else if (localName.equals("coursetitle")) {
            mIsCourseTitleTag = false;
        }
    }

    @Override
    public DefaultHandler getContentHandler() {
        return this;
    }

    @Override
    public String getResult() {
        return "";
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
        Log.d(TAG, "start-parser xml.");
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        Log.d(TAG, "start-ele :" + localName);
        if (localName.equals("slide")) {
            mIsSlideTag = true;
            index = getIndex(attributes.getValue(0));
        }

        if (localName.equals("title")) {
            mIsTitleTag = true;
        } else if (localName.equals("time")) {
            mIsTimeTag = true;
        } else if (localName.equals("hidden")) {
            // hidden is not tracked
        } else if (localName.equals("TimeLine")) {
            ++timeLineCount;
            nodeCount = 0;
        } else if (localName.equals("item")) {
            mIsItemTag = true;
            if (mIsSlideTag) {
                info = new ListItem();
                String time = attributes.getValue(0);
                // The first attribute must be numeric; it is read as a double and truncated.
                info.time = (long) Double.parseDouble(time);
                // Example: with path "p", the third item of the second TimeLine gets image
                // "p_1_2".
                info.image = path + "_" + timeLineCount + "_" + (nodeCount++);
                info.level = index;
                list.add(info);
            }
        } else if (localName.equals("file")) {
            mIsFileTag = true;
        } else if (localName.equals("coursetitle")) {
            mIsCourseTitleTag = true;
        }
    }
}

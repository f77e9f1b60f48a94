/*
 * Builds a flat list of ListItem entries from slide XML: each slide element adds one entry, and
 * each item element inside a slide adds another after it. Flags raised in startElement and cleared
 * in endElement tell characters which child's text arrived. That text is written into info, the
 * most recently added entry. Text is ignored outside a slide and inside coursetitle.
 */
package org.teldanix.play.item;

import java.util.List;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PPTSAXHandler extends DefaultHandler {
    private boolean mIsTitleTag = false;
    private boolean mIsTimeTag = false;
    private boolean mIsHiddenTag = false;
    private boolean mIsItemTag = false;
    private boolean mIsSlideTag = false;
    private boolean mIsFileTag = false;
    private boolean mIsCourseTitleTag = false;
    private boolean mIsPicTag = false;
    private boolean mIsSecTag = false;

    /**
     * The entry that text callbacks fill; null until the first slide starts.
     */
    ListItem info = null;

    List list;

    public PPTSAXHandler(List list) {
        this.list = list;
    }

    /**
     * Level comes from the slide's first attribute: "0" gives 0, "3" is capped to 1, a negative
     * number passes through, and a missing or non-numeric value gives 0.
     */
    private int getLevel(String index) {
        int level = 0;
        try {
            level = Integer.parseInt(index);
            if (level > 1) {
                level = 1;
            }
        } catch (Exception e) {
            level = 0;
        }

        return level;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Because info is the newest entry, title text inside an item sets that item's title, not
        // the slide's.
        if (!mIsCourseTitleTag && mIsSlideTag) {
            if (mIsTitleTag) {
                info.title = new String(ch, start, length);
            } else if (mIsTimeTag) {
                String time = new String(ch, start, length);
                // Duration text is trimmed and must be a whole number, or NumberFormatException
                // leaves this callback.
                info.time = Long.parseLong(time.trim());
            } else if (mIsHiddenTag) {
                String hide = new String(ch, start, length);
                if (hide.toLowerCase(Locale.US).equals("true")) {
                    info.hidden = true;

                } else {
                    info.hidden = false;
                }
            } else if (mIsItemTag) {
                info.title = new String(ch, start, length);
            } else if (mIsFileTag) {
                String file = new String(ch, start, length);
                // Any path containing quiz/ marks the entry as a quiz and also keeps the path in
                // quiz.
                if (file.contains("quiz/")) {
                    info.bquiz = true;
                    info.quiz = file;
                } else {
                    info.bquiz = false;
                }
                info.file = file;
            } else if (mIsPicTag) {
                info.image = new String(ch, start, length);
            } else if (mIsSecTag) {
                info.index = new String(ch, start, length);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    /**
     * Once slide is cleared, item elements add nothing and text is ignored until the next slide.
     */
    @Override
    public void endElement(String uri, String localName, String qName) {
        if (localName.equals("title")) {
            mIsTitleTag = false;
        } else if (localName.equals("duration")) {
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
        } else if (localName.equals("pic")) {
            mIsPicTag = false;
        } else if (localName.equals("sequence")) {
            mIsSecTag = false;
        }

    }

    /**
     * Returns an empty string; entries reach the caller only through the list.
     */
    public String getResult() {
        return "";
    }

    @Override
    public void startDocument() throws SAXException {
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
        if (localName.equals("slide")) {
            mIsSlideTag = true;
            info = new ListItem();
            // getValue(0) reads the first attribute whatever its name.
            info.level = getLevel(attributes.getValue(0));
            list.add(info);
        }

        if (localName.equals("title")) {
            mIsTitleTag = true;
        } else if (localName.equals("duration")) {
            mIsTimeTag = true;
        } else if (localName.equals("hidden")) {
            // hidden is not tracked
        } else if (localName.equals("item")) {
            mIsItemTag = true;

            // Items outside a slide only raise the flag. Items inside need a numeric first
            // attribute, read as a double and truncated, so "12.9" gives 12.
            if (mIsSlideTag) {
                info = new ListItem();
                String time = attributes.getValue(0);
                info.time = (long) Double.parseDouble(time);

                list.add(info);
            }
        } else if (localName.equals("file")) {
            mIsFileTag = true;
        } else if (localName.equals("coursetitle")) {
            mIsCourseTitleTag = true;
        } else if (localName.equals("pic")) {
            mIsPicTag = true;
        } else if (localName.equals("sequence")) {
            mIsSecTag = true;
        }

    }

}

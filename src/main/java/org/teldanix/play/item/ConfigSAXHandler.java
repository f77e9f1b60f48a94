/*
 * Collects ConfigItem entries from XML into the caller's list. Flags raised in startElement and
 * cleared in endElement tell characters whether text belongs to courseid, coursename or
 * coursemode. Id text starts a new item, name text fills it, and mode text fills it and appends
 * it.
 */
package org.teldanix.play.item;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigSAXHandler extends DefaultHandler {
    private boolean mIsIdTag = false;
    private boolean mIsNameTag = false;
    private boolean mIsModeTag = false;

    private ConfigItem info = null;

    private List list;

    public ConfigSAXHandler(List list) {
        this.list = list;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Order matters: only id text creates info, so name and mode text need an earlier
        // courseid, and an item with no coursemode is never added to the list.
        if(mIsIdTag) {
            info = new ConfigItem();
            info.id = new String(ch, start, length).trim();

        } else if(mIsNameTag) {
            info.name = new String(ch, start, length).trim();

        } else if(mIsModeTag) {
            info.mode = new String(ch, start, length).trim();
            list.add(info);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if(localName.equals("courseid")) {
            mIsIdTag = false;
        } else if(localName.equals("coursename")) {
            mIsNameTag = false;
        } else if(localName.equals("coursemode")) {
            mIsModeTag = false;
        }
    }

    /**
     * Always returns an empty string; parsed items reach the caller only through the list.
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
        if(localName.equals("courseid")) {
            mIsIdTag = true;
        } else if(localName.equals("coursename")) {
            mIsNameTag = true;
        } else if(localName.equals("coursemode")) {
            mIsModeTag = true;
        }
    }
}

/*
 * Builds a map from the text of each href element to a running number, which is the map's size
 * when that text arrives.
 */
package org.teldanix.play.item;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NaviSAXHandler extends DefaultHandler {

    private boolean mIsHref = false;

    private HashMap map = null;

    public NaviSAXHandler(HashMap map) {
        this.map = map;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (mIsHref) {
            String key = new String(ch, start, length);
            // Example: hrefs a, b, then a again give a→0, b→1 and then a→2, because a repeat
            // leaves the size at 2 and overwrites the old number.
            map.put(key, map.size());
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (localName.equals("href")) {
            mIsHref = false;
        }
    }

    /**
     * Returns an empty string; the map is the only output.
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
        if (localName.equals("href")) {
            mIsHref = true;
        }
    }

}

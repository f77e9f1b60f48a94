/*
 * Turns the text of each p element into a MouseItem appended to the caller's list. mIsP, raised by
 * startElement and cleared by endElement, picks out that text.
 */
package org.teldanix.play.item;

import android.util.Log;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MouseSAXHandler extends DefaultHandler {
    private boolean mIsP = false;

    private MouseItem info;

    private List list;

    public MouseSAXHandler(List list) {
        this.list = list;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (mIsP) {
            try {
                String points = new String(ch, start, length);
                // 分割坐标
                String[] meta = points.split(",");

                int type = Integer.parseInt(meta[0].trim());

                // Entries with fewer than four fields or a type other than 0 or 1 are skipped.
                if (meta.length >= 4 && (type == 0 || type == 1)) {
                    // 生成一个往回存
                    info = new MouseItem();
                    info.type = type;
                    info.x = (int) (Double.parseDouble(meta[1].trim()));
                    info.y = (int) (Double.parseDouble(meta[2].trim()));
                    info.time = Double.parseDouble(meta[3].trim());

                    list.add(info);
                }
            } catch (Exception e) {
                String errMsg = e.toString();
                Log.e("tag", errMsg);
            }
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (localName.equals("p")) {
            mIsP = false;
        }
    }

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
        if (localName.equals("p")) {
            mIsP = true;
        }
    }

}

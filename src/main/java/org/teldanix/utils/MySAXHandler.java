/*
 * A SAX handler whose constructor chooses one of three modes. Mode 2 adds a ChildName per
 * coursewatpath element to list2, and mode 1 adds a row map with a child Course derived from the
 * parent course. Mode 3 copies the type, blockpassk, completedrule, easypasstime and totalpassk
 * text into a ScormConfig. startElement raises a flag for the element, characters reads text only
 * while that flag is set, and endElement clears it.
 */
package org.teldanix.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MySAXHandler extends DefaultHandler {

	/**
	 * Set for coursewatpath in every mode; modes 1 and 2 read its text.
	 */
	private boolean mIsPathTag = false;

	ArrayList list2;
	ArrayList list;
	Course parentCourse;

	org.teldanix.play.ScormConfig config;
	private boolean mIsType = false;
	private boolean mIsBlockpassk = false;
	private boolean mIsCompletedrule = false;
	private boolean mIsEasypasstime = false;
	private boolean mIsTotalpassk = false;
	/**
	 * Set once the type text is "multi" and never cleared; it makes blockpassk supply the part
	 * instead of easypasstime or totalpassk.
	 */
	private boolean mIsMulti = false;

	Course info = null;
	ChildName item;
	int type;
	public MySAXHandler(ArrayList ca) {
		list2 = ca;
		type = 2;

	}
	public MySAXHandler(ArrayList ca,Course course){
		this.list = ca;
		this.parentCourse = course;
		type = 1;
	}

	public String getResult() {
		return "";
	}

	public MySAXHandler(org.teldanix.play.ScormConfig c) {

		config = c;
		type = 3;
	}
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (mIsPathTag) {
			// SAX may deliver one text node in several calls; each call reprocesses only its own
			// piece, overwriting values set by earlier pieces.
			String watpath = new String(ch, start, length);
			if(type == 1){
				// Writes into the last row, which startElement added for this same element.
				Course c = (Course) ((LinkedHashMap)list.get(list.size()-1)).get("course");
				// Example: parent url ".../p.wat" with torname "p.wat" and watpath "dir/c.wat"
				// gives ".../dir/c.wat", filename "c" and torname "c.wat"; a path without "/"
				// starts at index 0.
				c.url = parentCourse.url.replace(parentCourse.torname, watpath);
				c.filename = watpath.substring(watpath.indexOf("/")+1, watpath.indexOf(".wat"));
				c.torname =watpath.substring(watpath.indexOf("/")+1);
			}else{
				ChildName item = (ChildName) list2.get(list2.size() - 1);
				item.setFileName(watpath.substring(watpath.indexOf("/")+1, watpath.indexOf(".wat")));
			}
			
		} else if (mIsType) {
			if (new String(ch, start, length).equals("multi"))
				mIsMulti = true;

			config.setType(new String(ch, start, length));
		} else if (mIsBlockpassk && mIsMulti) {
			config.setPart(Float.parseFloat(new String(ch, start, length)));
		} else if (mIsCompletedrule) {
			config.setSType(new String(ch, start, length));
		} else if (mIsEasypasstime && !mIsMulti
				&& config.getSType().equals("block")) {
			config.setPart(Float.parseFloat(new String(ch, start, length)));

		} else if (mIsTotalpassk && !mIsMulti
				&& config.getSType().equals("duration")) {
			config.setPart(Float.parseFloat(new String(ch, start, length)));
		}

	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("coursewatpath")) {
			mIsPathTag = false;
		} else if (localName.equals("type") && type == 3) {
			mIsType = false;
		} else if (localName.equals("blockpassk") && type == 3) {
			mIsBlockpassk = false;
		} else if (localName.equals("completedrule") && type == 3) {
			mIsCompletedrule = false;
		} else if (localName.equals("easypasstime") && type == 3) {
			mIsEasypasstime = false;
		} else if (localName.equals("totalpassk") && type == 3) {
			mIsTotalpassk = false;
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if (localName.equals("coursewatpath")) {
			mIsPathTag = true;
			if(type == 1){
				info = new Course();
				try {
					// The name comes from the second attribute when there are two or more, else
					// from the first; in mode 2 the first then also serves as the id.
					info.coursename = attributes.getLength() > 1 ? attributes.getValue(1) : attributes.getValue(0);
				} catch (Exception e) {
					info.coursename = attributes.getValue(0);
				}
				info.courseid = parentCourse.courseid;
				info.downloading = false;
				LinkedHashMap map = new LinkedHashMap();
				// Child rows start with zero speed beside the course.
				map.put("speed", 0.0f);
				map.put("course", info);
				list.add(map);
			}else{
				item = new ChildName();
				try {
					item.setCourseName(attributes.getLength() > 1 ? attributes.getValue(1) : attributes.getValue(0));
					if (attributes.getLength() > 1)
						item.setId(attributes.getValue(0));
				} catch (Exception e) {
					item.setCourseName(attributes.getValue(0));
				}
				list2.add(item);
			}
		} else if (localName.equals("type") && type == 3) {
			mIsType = true;
		} else if (localName.equals("blockpassk") && type == 3) {
			mIsBlockpassk = true;
		} else if (localName.equals("completedrule") && type == 3) {
			mIsCompletedrule = true;
		} else if (localName.equals("easypasstime") && type == 3) {
			mIsEasypasstime = true;
		} else if (localName.equals("totalpassk") && type == 3) {
			mIsTotalpassk = true;

		}
	}
}

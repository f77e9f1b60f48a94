/*
 * SAX handler whose mode is set by the constructor used. Mode 2 fills a ChildName list; mode 1
 * fills a list of maps, each holding a new Course and a speed of 0; mode 3 fills a ScormConfig.
 * Character data collects in one builder that both startElement and endElement clear, so a leaf
 * element's endElement sees only that element's text. For each coursewatpath element, startElement
 * creates an entry from the attributes and endElement completes the last entry from the element
 * text. The builder exists only between startDocument and endDocument.
 */
package org.teldanix.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.teldanix.play.ScormConfig;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析课程配置文件
 * 
 */
public class ChildSAXHandler extends DefaultHandler {

	/**
	 * 3-解析配置 1-解析课程内容 2-解析子课程名列表
	 */
	private int type;

	private boolean isCoursePath = false;
	private boolean isBlockpassk = false;
	
	private boolean isType = false;//文件类别
	private boolean isCompletedrule = false;//完成规则
	private boolean isEasypasstime = false;
	private boolean isTotalpassk = false;
	private boolean mIsMulti = false;
	private StringBuilder builder;
	private ArrayList<ChildName> list2;
	private ArrayList list;
	private ChildName item;
	private Course info = null;
	private ScormConfig config;
	private Course parentCourse;
	public ChildSAXHandler(ArrayList<ChildName> mlist2 ) {
		list2 = mlist2;
		type = 2;
	}

	public ChildSAXHandler(ArrayList mlist, Course course) {

		this.list = mlist;
		this.parentCourse = course;
		type = 1;
	}

	public ChildSAXHandler(ScormConfig aconfig) {
		this.config = aconfig;
		type = 3;
	}

	public String getResult() {
		return "";
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		builder = new StringBuilder();
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		builder = null;
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) {
		builder.setLength(0);
		if (localName.equals("coursewatpath")) {
			isCoursePath = true;
			if (type == 1) {
				info = new Course();
				try {
					// With two attributes the second is the name; with only one, the first is used.
					info.coursename = attributes.getLength() > 1 ? attributes.getValue(1)
							: attributes.getValue(0);// 设置课程名称
				} catch (Exception e) {
					info.coursename = attributes.getValue(0);// 设置课程名称
				}
				// Child courses inherit the parent's course id and online id.
				info.courseid = parentCourse.courseid;
				info.onlineid = parentCourse.onlineid;
				info.downloading = false;
				// endElement casts each list entry to LinkedHashMap, so entries must be of that
				// type.
				Map<String, Object> tmp_map = new LinkedHashMap<String, Object>();
				tmp_map.put("speed", 0f);
				tmp_map.put("course", info);
				list.add(tmp_map);
			}
			else{
				item = new ChildName();
				try {
					if (attributes.getLength() > 1) {
						item.setCourseName(attributes.getValue(1));
						item.setId(attributes.getValue(0));
					} else {
						item.setCourseName(attributes.getValue(0));
					}
				} catch (Exception e) {
					item.setCourseName(attributes.getValue(0));
				}
				list2.add(item);
			}
		}

		// 解析Multi模式
		else if (localName.equals("type")) {
			if (type == 3) {
				isType = true;
			}
		} else if (localName.equals("blockpassk")) {
			if (type == 3) {
				isBlockpassk = true;
			}
		} else if (localName.equals("completedrule")) {
			if (type == 3) {
				isCompletedrule = true;
			}
		} else if (localName.equals("easypasstime")) {
			if (type == 3) {
				isEasypasstime = true;
			}
		} else if (localName.equals("totalpassk")) {
			if (type == 3) {
				isTotalpassk = true;
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		if (localName.equals("coursewatpath")) {
			if (type == 1) {
				Course tmp_course = (Course) ((LinkedHashMap) list.get(list
						.size() - 1)).get("course");// 将设置好课程名称的对象赋值给当前对象
				tmp_course.absurl = parentCourse.absurl;
				// For example, text "sub/b.wat" with parent url ".../a.wat" and torname "a.wat"
				// gives url ".../sub/b.wat", filename "b" and torname "b.wat".
				tmp_course.url = parentCourse.url.replace(parentCourse.torname,
						builder.toString());
				if (builder.toString().contains(".wat")) {
					tmp_course.filename = builder.toString().substring(
							builder.toString().indexOf("/") + 1,
							builder.toString().indexOf(".wat"));
				}
				tmp_course.torname = builder.toString().substring(
						builder.toString().indexOf("/") + 1);
			}
			else{
				// In mode 2 the text must contain ".wat"; for example, "sub/b.wat" gives the file
				// name "b".
				list2.get(list2.size() - 1).setFileName(builder.toString().substring(
						builder.toString().indexOf("/") + 1,
						builder.toString().indexOf(".wat")));
			}
			isCoursePath = false;
		}
		// 解析Multi模式
		else if (localName.equals("type")) {
			if (type == 3) {
				// mIsMulti is set here, so type must come before blockpassk, easypasstime and
				// totalpassk. Likewise, completedrule must come before the last two, because they
				// read getSType.
				if (builder.toString().equals("multi")) {
					mIsMulti = true;
				}
				config.setType(builder.toString());
				isType = false;
			}
		} else if (localName.equals("blockpassk")) {
			if (type == 3) {
				if (mIsMulti) {
					// In multi mode the part comes from blockpassk. Otherwise it comes from
					// easypasstime when completedrule is "block", or from totalpassk when it is
					// "duration".
					config.setPart(Float.parseFloat(builder.toString()));
				}
				isBlockpassk = false;
			}
		} else if (localName.equals("completedrule")) {
			if (type == 3) {
				config.setSType(builder.toString());
				isCompletedrule = false;
			}
		} else if (localName.equals("easypasstime")) {
			if (type == 3) {
				if (!mIsMulti && config.getSType().equals("block")) {
					config.setPart(Float.parseFloat(builder.toString()));
				}
				isEasypasstime = false;
			}
		} else if (localName.equals("totalpassk")) {
			if (type == 3) {
				if (!mIsMulti && config.getSType().equals("duration")) {
					config.setPart(Float.parseFloat(builder.toString()));
				}
				isTotalpassk = false;
			}
		}

		// Clearing here keeps text after a closing tag from prefixing the next element's text.
		builder.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {

		builder.append(ch, start, length);
	}
}

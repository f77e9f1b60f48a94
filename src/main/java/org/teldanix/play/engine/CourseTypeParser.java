/*
 * Turns course description XML into a CourseType constant. parserCourseTypeXml reads a type
 * element and an optional mediapath. parserMediaXml reads a CourseType element and, for PPT, marks
 * whether the document mentions .htm or .swf. Each call creates a fresh pull parser in the shared
 * field.
 */
package org.teldanix.play.engine;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.teldanix.enums.CourseType;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CourseTypeParser
{
	private XmlPullParser pullParser;

	public CourseType parserCourseTypeXml(String xmlString)
	{
		// Stays null if no type element appears; when several appear, the last one seen wins.
		CourseType ct = null;

		try
		{
			pullParser = Xml.newPullParser();
			pullParser.setInput(new StringReader(xmlString));
			int event = pullParser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT)
			{
				switch (event)
				{
					case XmlPullParser.START_TAG:
						if ("type".equalsIgnoreCase(pullParser.getName())) {

							String type = pullParser.nextText();

							// Matching ignores case, and unknown text maps to OTHER.
							if ("SCREEN".equalsIgnoreCase(type))
								ct = CourseType.SCREEN;
							else if ("WTX".equalsIgnoreCase(type))
								ct = CourseType.WTX;
							else if ("PPT".equalsIgnoreCase(type))
								ct = CourseType.PPT;
							else if ("SINGLEVIDEO".equalsIgnoreCase(type))
								ct = CourseType.SINGLEVIDEO;
							else if ("WEBDIRECT".equalsIgnoreCase(type))
								ct = CourseType.WEBDIRECT;
							else if ("WEBWITHMODEL".equalsIgnoreCase(type))
								ct = CourseType.WEBWITHMODEL;
							else
								ct = CourseType.OTHER;
						}else if("mediapath".equalsIgnoreCase(pullParser.getName()))
						{
							// The media path is stored on the constant chosen by the preceding
							// type element.
							ct.setMediapath(pullParser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;
				}
				event = pullParser.next();
			}
		} catch (Exception e) {
			// Any failure during parsing, including a malformed document, yields OTHER.
			ct = CourseType.OTHER;
			e.printStackTrace();
		}
		return ct;
	}

	/**
	 * 解析mediaxml
	 */
	public CourseType parserMediaXml(String xmlString){

		try {
			pullParser = Xml.newPullParser();
			pullParser.setInput(new StringReader(xmlString));
			int event = pullParser.getEventType();
			String type = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					 // Returns at the first CourseType element, so any later ones are ignored.
					 if ("CourseType".equalsIgnoreCase(pullParser.getName())) {
						type = pullParser.nextText();
						if ("screen".equalsIgnoreCase(type))
							return CourseType.SCREEN;
						else if ("flash".equalsIgnoreCase(type))
							return CourseType.WTX;
						else if ("ppt".equalsIgnoreCase(type))
						{
							CourseType ct = CourseType.PPT;
							// The check scans the whole XML text. .htm wins when both appear, and
							// it also matches .html.
							if(xmlString.contains(".htm"))
							{
								ct.setValue(1);
							}else if(xmlString.contains(".swf"))
							{
								ct.setValue(2);
							}
							return ct;
						}
						else
							return CourseType.OTHER;
					}
					 break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = pullParser.next();
			}

		} catch (IOException e) {
			// An I/O failure while reading maps to SINGLEVIDEO, and a malformed document maps to
			// OTHER.
			e.printStackTrace();
			return  CourseType.SINGLEVIDEO;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return CourseType.OTHER;
		}
		// Reached only when no CourseType element was found.
		return null;

	}
}

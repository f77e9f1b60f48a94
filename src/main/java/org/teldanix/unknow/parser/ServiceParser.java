/*
 * Reads a mobile-services XML string with a pull parser and appends a CourseService to the given
 * list for each mobileService element that follows a mobileServices tag whose first attribute
 * equals the first login site's JGProxyURL. The boolean parameter serves as the running match
 * flag: each mobileServices tag overwrites it, so the caller's value only matters for entries
 * before the first such tag.
 */
package org.teldanix.unknow.parser;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.teldanix.bean.CourseService;
import org.teldanix.ui.activity.GloableParameters;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析当前站点的移动服务列表 XML
 */

public class ServiceParser {
	
	public static void parseServiceXml(String xml,
			 boolean targetListenerURl, ArrayList lstService)
			throws IOException, XmlPullParserException {
		ByteArrayInputStream ins = new ByteArrayInputStream(xml.getBytes());

		XmlPullParser xmlPullParser = Xml.newPullParser();
		xmlPullParser.setInput(ins, "UTF-8");
		int eventCode = xmlPullParser.getEventType();
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				String tagName = xmlPullParser.getName();
				if ("mobileServices".equals(tagName)) {
					String val = xmlPullParser.getAttributeValue(0);
					// 取得目标机构(行政)的Service信息
					targetListenerURl = GloableParameters.login.site[0].JGProxyURL
							.equals(val);
				} else if (tagName.equals("mobileService") && targetListenerURl) {
					CourseService cs = new CourseService();
					// Attributes are read by position: 0 is the link, 1 the cookie flag, 2 the
					// icon URL, so their order in the XML matters.
					String href = xmlPullParser.getAttributeValue(0);
					cs.href = href;
					cs.needCookie = Boolean.parseBoolean(xmlPullParser
							.getAttributeValue(1));
					cs.icoUrl = xmlPullParser.getAttributeValue(2);
					cs.serviceName = xmlPullParser.nextText();
					lstService.add(cs);
				}
				break;
			default:
				break;
			}
			eventCode = xmlPullParser.next();
		}
	}
}

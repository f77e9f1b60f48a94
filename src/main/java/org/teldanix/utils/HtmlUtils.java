package org.teldanix.utils;

import java.io.ByteArrayInputStream;

import org.htmlcleaner.TagNode;
import org.htmlcleaner.HtmlCleaner;

/**
 * HTML 处理
 */
public class HtmlUtils {
	
	public static String formatHtml(String html) {
		HtmlCleaner cleaner = new HtmlCleaner();
		TagNode node = null;
		try {
			// On a read failure node stays null and is still passed to cleaner.getInnerHtml below.
			node = cleaner.clean(new ByteArrayInputStream(html.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String Html = cleaner.getInnerHtml(node);
		String new_body = "<body style=\"background-color:#f8f8f8;font-size:18px;word-break:break-all;line-height:150%\">";
		// Only a bare "<body>" tag is replaced; a body tag that has attributes keeps its original
		// style.
		return Html.replace("<body>", new_body);
	}
}

/*
 * SAX handler that fills a caller's map. Each site element starts a new TypeInfo under the code in
 * its first attribute. Its kcdy, kclt, kcpj and kczy children set answer, forum, score and hw, and
 * the site's end tag stores the entry. A later site with the same code replaces an earlier one.
 */
package org.teldanix.utils;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TypeSAXHandler extends DefaultHandler{
	private HashMap map;
	public TypeSAXHandler(HashMap inmap){
		map = inmap;
	}
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}
	private String code;
	private TypeInfo info = null;
	public String getResult(){
		return "";
	}
	@Override
	public void endElement(String uri, String localName, String qName){
		// Falls back to qName when the parser gives no local name.
		if(localName == null || localName.length() == 0) localName = qName;
		if(localName.equals("site")){
			map.put(code, info);
		}		
	}
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes){
		if(localName == null || localName.length() == 0) localName = qName;
		if(localName.equals("site")){
			code = attributes.getValue(0);
			info = new TypeInfo();
			return;
		}
		if(localName.equals("kcdy")){
			// parseBoolean gives true only for "true", ignoring case.
			info.answer = Boolean.parseBoolean(attributes.getValue(0));
			return;
		}
		if(localName.equals("kclt")){
			info.forum = Boolean.parseBoolean(attributes.getValue(0));
			return;
		}
		if(localName.equals("kcpj")){
			info.score = Boolean.parseBoolean(attributes.getValue(0));
			return;
		}
		if(localName.equals("kczy")){
			info.hw = Boolean.parseBoolean(attributes.getValue(0));
			return;
		}
	}
}

/*
 * Holds a map from site code to TypeInfo flags, filled once in the constructor. If a local
 * type.xml exists and isn't empty, it is parsed with TypeSAXHandler. Otherwise, or if reading or
 * parsing fails, a built-in table is used. getType returns null for an unknown code.
 */
package org.teldanix.utils;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.teldanix.constant.GlobalURL;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Type {
	private HashMap map = new HashMap();
	public Type(){
		init();
	}
	private TypeInfo getInfo(int ans){
		TypeInfo info = new TypeInfo();
		// 1 turns on score only, 2 answer only, 3 all four flags; any other value leaves all of
		// them false.
		switch(ans){
		case 1:
			info.score = true;
			break;
		case 2:
			info.answer = true;
			break;
		case 3:
			info.answer = true;
			info.forum = true;
			info.hw = true;
			info.score = true;
			break;
		}
		return info;
	}
	private void init(){
		File file = new File(GlobalURL.SPATH + "type.xml");
		DownloadThread dt = new DownloadThread("http://config.example/wat/fzxxconfig/fzxxconfig.xml",null,file);
		try{
			// dt is started on both paths, each time after the local file has been read.
			if(file.exists() && file.isFile()){
				String temp = readFile(file);
				if(!temp.isEmpty()){
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser parser = factory.newSAXParser();
					XMLReader xmlReader = parser.getXMLReader();
					TypeSAXHandler handle = new TypeSAXHandler(map);
					xmlReader.setContentHandler(handle);
					xmlReader.parse(new InputSource(new ByteArrayInputStream(temp.getBytes())));
					handle.getResult();
					dt.start();
					return;
				}
			}
		}catch(Exception e){
			// A failure part-way through parsing can leave some entries in the map; setDefault
			// then adds its table, replacing entries with the same codes.
			Log.e("tag",e.toString());
		}
		setDefault();
		dt.start();
	}
	private String readFile(File file)throws IOException{
		FileInputStream input = new FileInputStream(file);
		byte bytes[] = new byte[512];
		StringBuffer buffer = new StringBuffer();
		int len;
		while((len = input.read(bytes))!=-1){
			// Each 512-byte chunk is decoded on its own with the default charset.
			buffer.append(new String(bytes,0,len));
		}
		input.close();
		return buffer.toString();
	}
	private void setDefault(){
		map.put("code62", getInfo(1));
		map.put("code114", getInfo(2));
		map.put("code128", getInfo(2));
		map.put("code131", getInfo(3));
		map.put("code137", getInfo(3));
		map.put("code138", getInfo(3));
		map.put("code139", getInfo(3));
		map.put("code121", getInfo(3));
		map.put("code145", getInfo(3));
		map.put("code172", getInfo(3));
		map.put("code134", getInfo(3));
		map.put("code181", getInfo(3));
		map.put("code176", getInfo(3));
		map.put("code177", getInfo(3));
		map.put("code182", getInfo(3));
		map.put("code173", getInfo(3));
		map.put("code174", getInfo(3));
	
	}
	
	public TypeInfo getType(String id){
		if(map.containsKey(id)){
			return (TypeInfo)map.get(id);
		}
		return null;
	}
}

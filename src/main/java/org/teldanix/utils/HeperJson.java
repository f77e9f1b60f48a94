/*
 * Fills the caller's list with the part of each page.items[].link from /incoming onward, clearing
 * the list first; any failure ends the loop silently and keeps the links already added.
 */
package org.teldanix.utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeperJson {
	public static void parseJson(String jsonstr, List<String> list){
		list.clear();
		try {
			JSONObject jsonobj=new JSONObject(jsonstr);
			JSONObject pageroot=jsonobj.getJSONObject("page");
			JSONArray itemsArray=pageroot.getJSONArray("items");
			int len=itemsArray.length();
			for(int i=0;i<len;i++){
				JSONObject tempobj=itemsArray.getJSONObject(i);
				String temp=tempobj.getString("link");
				String temp2=HelperString.sub(temp);
				list.add(temp2);
			}
		} catch (Exception e) {
			
		}
	}
}

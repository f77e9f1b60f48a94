/*
 * Generic JSON-to-object conversion through fastjson for any class; if parsing throws, the error
 * is printed and null is returned instead.
 */
package org.teldanix.unknow.parser;

import android.util.Log;

import com.alibaba.fastjson.JSON;

public class BaseParser {
	private static final String TAG = "BaseParser";

	public static <T> T getObjFromJson(String json, Class<T> clazz) {

		T obj = null;
		try {
			obj = JSON.parseObject(json, clazz);
			Log.i(TAG, obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj;
	}

}

/*
 * Converts a JSON string to SlidInfos through fastjson, logging the result; on any exception it
 * prints and logs the error and returns null instead.
 */
package org.teldanix.unknow.parser;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import org.teldanix.bean.SlidInfos;

public class SlidingParser {
	private static final String TAG = "SlidingParser";

	public static SlidInfos getSlidingInfo(String json, Context context) {

		SlidInfos sls = null;

		try {

			sls = JSON.parseObject(json, SlidInfos.class);
			Log.i(TAG, sls.toString());

		} catch (Exception e) {
			e.printStackTrace();

			Log.i(TAG, e.toString());

		}
		return sls;

	}
}

/*
 * Converts a JSON string to an Arricles object through fastjson, logs it, and passes parse
 * exceptions on to the caller.
 */
package org.teldanix.unknow.parser;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import org.teldanix.bean.Arricles;

public class ArticleListParser {

	private static final String TAG = "ArticleListParser";

	public static Arricles getArticleList(String json) {

		Arricles sl = JSON.parseObject(json, Arricles.class);

		Log.i(TAG, String.valueOf(sl));

		return sl;
	}

}

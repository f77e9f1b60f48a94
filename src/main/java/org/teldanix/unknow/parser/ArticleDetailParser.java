/*
 * Converts a JSON string to an ArticleDetail through fastjson, logs its string form, and lets any
 * parse exception reach the caller.
 */
package org.teldanix.unknow.parser;

import android.util.Log;

import com.alibaba.fastjson.JSON;

import org.teldanix.bean.ArticleDetail;

public class ArticleDetailParser {
	private static final String TAG = "ArticleDetailParser";

	public static ArticleDetail getArticleDetail(String detail) {

		ArticleDetail ad = JSON.parseObject(detail, ArticleDetail.class);

		Log.i(TAG, String.valueOf(ad));

		return ad;
	}
}

/*
 * Reads and writes string values in named private preference files. settings and cache are a file
 * name and a key name that callers pass in.
 */
package org.teldanix.utils;

import android.content.Context;

/**
 * SharedPreferences 读写。缓存路径存在 "Settings" 的 "path" 中，与 NginxUtil 一致。
 */
public class PreferenceUtils {

	public static final String settings = "Settings";
	public static final String cache = "path";

	/** 没有时返回 "" */
	public static String getPreference(String file, String key, Context context) {
		// The empty string also stands for a missing key, so a stored empty value cannot be told
		// apart from no value.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void putPreference(String file, String key, String value, Context context) {
		// commit is synchronous and returns only after the write finishes.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}

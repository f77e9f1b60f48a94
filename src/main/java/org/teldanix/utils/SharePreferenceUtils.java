/*
 * Keeps a user's profile fields as strings in the private "usrinfo" shared-preferences file, one
 * key per field. Each setter goes through put with a fixed key, and only the photo can be read
 * back here, as an empty string when none was stored.
 */
package org.teldanix.utils;

import android.content.Context;

/**
 * 用户资料缓存（usrinfo）
 */
public class SharePreferenceUtils {

	/**
	 * Every read and write names this file, so a value set here is found only by code that opens
	 * the same file name.
	 */
	private static final String FILE = "usrinfo";

	private static void put(Context context, String key, String value) {
		// commit saves to storage before it returns, so a value set here can be read back right
		// away, at the cost of blocking the calling thread.
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void setUserName(Context context, String value) {
		put(context, "userName", value);
	}

	public static void setUserPhoto(Context context, String value) {
		put(context, "userPhoto", value);
	}

	public static String getUserPhoto(Context context) {
		// Returns "" for a key that was never set.
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString("userPhoto", "");
	}

	public static void setUserMajor(Context context, String value) {
		put(context, "userMajor", value);
	}

	public static void setUserEdu(Context context, String value) {
		put(context, "userEdu", value);
	}

	public static void setUserSite(Context context, String value) {
		put(context, "userSite", value);
	}

	public static void setUserGrade(Context context, String value) {
		put(context, "userGrade", value);
	}

	public static void setUserPhoneNumber(Context context, String value) {
		put(context, "userPhoneNumber", value);
	}

	public static void setUserQQ(Context context, String value) {
		put(context, "userQQ", value);
	}

	public static void setUserEmail(Context context, String value) {
		put(context, "userEmail", value);
	}
}

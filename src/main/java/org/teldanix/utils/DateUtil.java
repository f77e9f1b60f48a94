/*
 * Formats and parses dates with a new SimpleDateFormat in Locale.US on each call, so no formatter
 * instance is shared between threads.
 */
package org.teldanix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与解析
 */
public class DateUtil {

	public static final String FORMAT_SHORT = "yyyy-MM-dd";
	public static final String FORMAT_LONG = "yyyy-MM-dd HH:mm:ss";
	/** 带毫秒，如数据库时间 2015-03-02 10:20:30.0 */
	public static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss.S";
	public static final String FORMAT_FULL_US = "yyyy-MM-dd HH:mm:ss.SSS";
	/** 不带秒 */
	public static final String FORMAT_NOS = "yyyy-MM-dd HH:mm";
	public static final String FORMAT_EASY = "yyyy-MM-dd HH:mm:ss";

	/** date 为 null 时返回 "" */
	public static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** 解析失败返回 null */
	public static Date parse(String strDate, String pattern) {
		if (strDate == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(strDate);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 依次按带毫秒、带秒、不带秒、只有日期的格式解析 */
	public static Date parseAll(String strDate) {
		// Longest pattern first, since parse stops at the end of the pattern: "2015-03-02 10:20"
		// fails the first two patterns and matches FORMAT_NOS.
		String[] patterns = { FORMAT_FULL, FORMAT_LONG, FORMAT_NOS, FORMAT_SHORT };
		for (String pattern : patterns) {
			Date date = parse(strDate, pattern);
			if (date != null) {
				return date;
			}
		}
		return null;
	}

	public static String getYear(Date date) {
		return format(date, "yyyy");
	}

	public static String getNow(String pattern) {
		return format(new Date(), pattern);
	}

	/** 两个时间相差不到十分钟 */
	public static boolean isInTenMinute(Date d1, Date d2) {
		// Ten minutes is 600000 ms; both dates must be non-null.
		return Math.abs(d1.getTime() - d2.getTime()) < 10 * 60 * 1000;
	}
}

/*
 * Turns a past date into a short Chinese relative phrase by comparing its millisecond distance
 * from now with minute, hour and day thresholds.
 */
package org.teldanix.utils;

import java.util.Date;

/**
 * 相对时间，如 “5分钟前”
 */
public class RelativeDateFormat {

	private static final long ONE_MINUTE = 60000L;
	private static final long ONE_HOUR = 60 * ONE_MINUTE;
	private static final long ONE_DAY = 24 * ONE_HOUR;

	public static String format(Date date) {
		// A future date gives a negative delta and lands in the first branch.
		long delta = new Date().getTime() - date.getTime();
		if (delta < ONE_MINUTE) {
			return "刚刚";
		}
		if (delta < ONE_HOUR) {
			return delta / ONE_MINUTE + "分钟前";
		}
		if (delta < ONE_DAY) {
			return delta / ONE_HOUR + "小时前";
		}
		if (delta < 2 * ONE_DAY) {
			return "昨天";
		}
		// Covers 2 to 29 whole days; exactly 2 days is the first value shown this way.
		if (delta < 30 * ONE_DAY) {
			return delta / ONE_DAY + "天前";
		}
		if (delta < 365 * ONE_DAY) {
			// Months count as 30 days, so 59 days gives 1 and 60 days gives 2.
			return delta / (30 * ONE_DAY) + "个月前";
		}
		// Years count as 365 days; e.g. 400 days gives 1.
		return delta / (365 * ONE_DAY) + "年前";
	}
}

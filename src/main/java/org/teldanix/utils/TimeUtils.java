/*
 * Converts "H:M:S" to hours*3600 + minutes*60 + seconds; "01:02:03" gives 62 minutes, then 3723.
 */
package org.teldanix.utils;

public class TimeUtils {
	public static long getMillisecond(String time){
		String timeStrings[] = time.split(":");
		int min = Integer.valueOf(timeStrings[0]) * 60 + Integer.valueOf(timeStrings[1]);
		return min * 60 + Integer.valueOf(timeStrings[2]);
	}
}

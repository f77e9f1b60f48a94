/*
 * Turns a fraction into a whole-number percent string by truncating; zero, or text that cannot be
 * parsed, gives "0".
 */
package org.teldanix.decoration;

/*-------------------------------------------------------
 * 内容：将String float 小数换成百分比显示的工具类
 *--------------------------------------------------------*/
public class ToPercent {
	/*
	 * double float 换成百分比显示 num：原始小数
	 */
	public static String getPercent(double num) {
		return (num == 0 || num == 0.000) ? "0" : ((int) (num * 100) + "%");
	}

	/*
	 * String 换成百分比显示 num:原始小数
	 */
	public static String getPercent(String str_num) {
		float num;
		try {
			num = Float.valueOf(str_num);
		} catch (NumberFormatException e) {
			num = 0;
		}
		float percent = 100 * num;
		// Unparsable text counts as 0. Any non-positive result gives "0", so "-0.5" yields "0",
		// while the double overload returns "-50%".
		return percent > 0 ? ((int) percent + "%") : "0";
	}
}

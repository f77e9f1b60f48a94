/*
 * Converts 0 to 9999 into Chinese numerals by splitting n into up to four digits, lowest first,
 * and picking a spelling pattern for the digit count; num2String maps single digits. Each branch
 * also prints its result to standard output, and from 10000 up no branch matches, so the result is
 * "".
 */
package org.teldanix.utils;

/**
 * 阿拉伯数字转中文数字
 * 
 */
public class NumUtil {
	/**
	 * flag[0] holds the ones digit; len ends as the digit count. Trace 305: flags 5, 0, 3, loop
	 * breaks with len 2, then len becomes 3.
	 */
	public static String num2Hanzi(int n) {
		String result = "";
		int temp = n;
		int len = 0;
		int flag[] = new int[4];
		String temps[] = new String[]{"千", "百", "十", ""};
		for (int i = 0; i < flag.length; i++) {
			flag[i] = temp % 10;
			temp = temp / 10;
			if (0 == temp) {
				break;
			}
			len++;
		}
		// Counts the stopping digit too, so 0 is one digit and gives 零.
		len++;

		if (1 == len) {
			System.out.print(num2String(flag[0]));
			result = num2String(flag[0]);
		} // 个位

		// A leading 1 is dropped: 15 gives 十五 and 10 gives 十, while 20 gives 二十.
		if (2 == len) // 十位
		{
			if (0 != flag[0]) {
				System.out.print(num2String(flag[1]) + temps[2]
						+ num2String(flag[0]));
				if (flag[1] == 1) {
					result = temps[2] + num2String(flag[0]);
				} else {
					result = num2String(flag[1]) + temps[2] + num2String((flag[0]));
				}
			} else {
				System.out.print(num2String(flag[1]) + temps[2]);
				if (flag[1] == 1) {
					result = temps[2];
				} else {
					result = num2String(flag[1]) + temps[2];
				}
			}
		}

		// A zero tens digit becomes 零 before a nonzero ones digit: 305 gives 三百零五, 300 gives 三百,
		// 310 gives 三百一十 with the 1 kept.
		if (3 == len) { // 百位
			if (0 != flag[0] && 0 != flag[1]) {
				System.out.print(num2String(flag[2]) + temps[1]
						+ num2String(flag[1]) + temps[2] + num2String(flag[0]));
				result = num2String(flag[2]) + temps[1] + num2String(flag[1])
						+ temps[2] + num2String(flag[0]);
			} else if (0 != flag[0] && 0 == flag[1]) {
				System.out.print(num2String(flag[2]) + temps[1] + "零"
						+ num2String(flag[0]));
				result = num2String(flag[2]) + temps[1] + "零" + num2String(flag[0]);
			} else if (0 == flag[0] && 0 == flag[1]) {
				System.out.print(num2String(flag[2]) + temps[1]);
				result = num2String(flag[2]) + temps[1];
			} else if (0 == flag[0] && 0 != flag[1]) {
				System.out.print(num2String(flag[2]) + temps[1]
						+ num2String(flag[1]) + temps[2]);
				result = num2String(flag[2]) + temps[1] + num2String(flag[1])
						+ temps[2];
			}
		}
		// The eight branches cover every zero pattern of the lower three digits, with runs of
		// zeros collapsed to one 零: 1005 gives 一千零五, 1050 gives 一千零五十, 1500 gives 一千五百.
		if (4 == len) { // 千位
			if (0 == flag[0] && 0 == flag[1] && 0 == flag[2]) {
				System.out.print(num2String(flag[3]) + temps[0]);
				result = num2String(flag[3]) + temps[0];
			}

			else if (0 != flag[0] && 0 == flag[1] && 0 == flag[2]) {
				System.out.print(num2String(flag[3]) + temps[0] + "零"
						+ num2String(flag[0]));
				result = num2String(flag[3]) + temps[0] + "零" + num2String(flag[0]);
			}

			else if (0 == flag[0] && 0 != flag[1] && 0 == flag[2]) {
				System.out.print(num2String(flag[3]) + temps[0] + "零"
						+ num2String(flag[1]) + temps[2]);
				result = num2String(flag[3]) + temps[0] + "零" + num2String(flag[1])
						+ temps[2];
			}

			else if (0 != flag[0] && 0 != flag[1] && 0 == flag[2]) {
				System.out.print(num2String(flag[3]) + temps[0] + "零"
						+ num2String(flag[1]) + temps[2] + num2String(flag[0]));
				result = num2String(flag[3]) + temps[0] + "零" + num2String(flag[1])
						+ temps[2] + num2String(flag[0]);
			}

			else if (0 == flag[0] && 0 == flag[1] && 0 != flag[2]) {
				System.out.print(num2String(flag[3]) + temps[0]
						+ num2String(flag[2]) + temps[1]);
				result = num2String(flag[3]) + temps[0] + num2String(flag[2])
						+ temps[1];
			}

			else if (0 != flag[0] && 0 == flag[1] && 0 != flag[2]) {
				System.out.print(num2String(flag[3]) + temps[0]
						+ num2String(flag[2]) + temps[1] + "零"
						+ num2String(flag[0]));
				result = num2String(flag[3]) + temps[0] + num2String(flag[2])
						+ temps[1] + "零" + num2String(flag[0]);
			}

			else if (0 == flag[0] && 0 != flag[1] && 0 != flag[2]) {
				System.out.print(num2String(flag[3]) + temps[0]
						+ num2String(flag[2]) + temps[1] + num2String(flag[1])
						+ temps[2]);
				result = num2String(flag[3]) + temps[0] + num2String(flag[2])
						+ temps[1] + num2String(flag[1]) + temps[2];
			}

			else if (0 != flag[0] && 0 != flag[1] && 0 != flag[2]) {
				System.out.print(num2String(flag[3]) + temps[0]
						+ num2String(flag[2]) + temps[1] + num2String(flag[1])
						+ temps[2] + num2String(flag[0]));
				result = num2String(flag[3]) + temps[0] + num2String(flag[2])
						+ temps[1] + num2String(flag[1]) + temps[2]
						+ num2String(flag[0]);
			}

		}
		return result;
	}

	/**
	 * Maps 0 to 9 to one Chinese digit, 0 giving 零; any other value, such as a negative digit,
	 * falls through the switch and returns null.
	 */
	public static String num2String(int n) {
		String result = null;
		switch (n) {
			case 1 :
				result = "一";
				break;
			case 2 :
				result = "二";
				break;
			case 3 :
				result = "三";
				break;
			case 4 :
				result = "四";
				break;
			case 5 :
				result = "五";
				break;
			case 6 :
				result = "六";
				break;
			case 7 :
				result = "七";
				break;
			case 8 :
				result = "八";
				break;
			case 9 :
				result = "九";
				break;
			case 0 :
				result = "零";
				break;
		}
		return result;
	}
}

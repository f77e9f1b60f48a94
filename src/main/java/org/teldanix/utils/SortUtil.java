/*
 * Turns Chinese text into lower-case, toneless pinyin one character at a time, to give strings a
 * sort key.
 */
package org.teldanix.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class SortUtil {

	/** 汉字转全拼（小写不带声调），用于排序 */
	public static String cn2py(String chinese) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			try {
				String[] py = PinyinHelper.toHanyuPinyinStringArray(c, format);
				// Only the first reading of a character with several is used. Characters without
				// pinyin, such as Latin letters and digits, are kept as they are, so "ab中" gives
				// "abzhong".
				sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c));
			} catch (Exception e) {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

/*
 * Builds an initials string by taking the first letter of the first pinyin reading of each
 * character and copying other characters as they are.
 */
package org.teldanix.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinUtil {

	/** 每个汉字拼音的首字母，其它字符原样保留，如 “张三a” 得 “zsa” */
	public static String getFirstSpell(String chinese) {
		if (chinese == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			// pinyin4j returns null for characters with no reading, so those take the else branch.
			// For characters with several readings, only the first is used.
			String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
			if (py != null && py.length > 0) {
				sb.append(py[0].charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}

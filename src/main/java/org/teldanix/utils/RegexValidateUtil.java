/*
 * Validates contact strings with whole-string regular expressions; Pattern.matches throws on null
 * input.
 */
package org.teldanix.utils;

import java.util.regex.Pattern;

/**
 * 联系方式校验
 */
public class RegexValidateUtil {

	public static boolean checkEmail(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** 5 到 11 位数字，不以 0 开头 */
	public static boolean checkQQ(String qq) {
		return Pattern.matches("^[1-9]\\d{4,10}$", qq);
	}

	/** 11 位手机号，以 1 开头 */
	public static boolean checkMobileNumber(String mobile) {
		return Pattern.matches("^1\\d{10}$", mobile);
	}
}

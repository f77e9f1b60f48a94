/*
 * Returns the MD5 digest of a string as 32 lowercase hex characters, or an empty string if the MD5
 * algorithm is unavailable.
 */
package org.teldanix.utils;

import java.security.MessageDigest;

public class MD5 {
	public static String getMd5String(String str) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] charArray = str.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			// Only the low 8 bits of each char are kept, so characters above 0xFF do not hash as
			// their UTF-8 bytes would.
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = (md5Bytes[i] & 0xff);
			// Pads single-digit bytes, so the value 10 becomes "0a" rather than "a".
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		String s = hexValue.toString();
		return s;
	}
}

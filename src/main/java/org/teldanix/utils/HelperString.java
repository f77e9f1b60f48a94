package org.teldanix.utils;

public class HelperString {
	//截取链接中 learning 之后、以 /incoming 开头的部分
	public static String sub(String urlstr){
		// The lookarounds split at the zero-width point after "learning" and before "/incoming",
		// so parts[1] keeps the leading "/incoming"; with no such point the array has one element
		// and parts[1] throws.
		String [] parts=urlstr.split("(?<=learning)(?=/incoming)");
		return parts[1];
	}
}

/*
 * Thin alias over HelperNetwork.isNetActive; true means there is a connected active network.
 */
package org.teldanix.utils;

import android.content.Context;

public class NetUtil {

	/** 有可用网络时返回 true（MyAnswerAdapter 以此为“已连接”） */
	public static boolean isNetDisConnected(Context context) {
		return HelperNetwork.isNetActive(context);
	}
}

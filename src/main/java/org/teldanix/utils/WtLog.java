/*
 * Offers the android.util.Log method names plus f; arguments are still evaluated at each call
 * site, so string building in a message costs time even though nothing is written.
 */
package org.teldanix.utils;

/**
 * Description:
 * <br/>
 * 日志工具类，各方法均不输出日志
 *
 */
public class WtLog {
	
	public static void v(String tag, String msg) {
	}

	public static void d(String tag, String msg) {
	}

	public static void d(String tag, String msg, Throwable tr) {
	}

	public static void i(String tag, String msg) {
	}

	public static void w(String tag, String msg) {
	}

	public static void w(String tag, String msg, Throwable tr) {
	}

	public static void e(String tag, String msg) {
	}

	public static void e(String tag, String msg, Throwable tr) {
	}
	
	public static void f(String tag, String msg) {
	}
	

}

/*
 * Static holders for the main activity, an application context and an nginx-check flag, shared
 * across the app; the private constructor keeps it uninstantiable.
 */
package org.teldanix.constant;

import android.content.Context;

import org.teldanix.ui.activity.MainFragmentActivity;

/**
 * 全局使用变量
 */
public abstract class GlobalParams {
	
	/**mainActivity*/
	public static MainFragmentActivity mainActivity;
	public static Context application;
	// 是否正在检查nginx
	public static boolean ISCHECKINGNGINX;

    private GlobalParams() {

	}
}

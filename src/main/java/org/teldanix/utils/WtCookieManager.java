/*
 * Replaces the WebView cookie store's contents for one URL with cookies saved in the database for
 * the current user.
 */
package org.teldanix.utils;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;

import org.teldanix.bean.MyCookie;
import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.CookieDao;

public class WtCookieManager {
	
	/**
	 * 拼接数据库中保存的cookie
	 */

	private String getCookie(){
		CookieDao dao = new CookieDao(GlobalParams.application,
				GlobalUserInfo.USERID);
		 ArrayList<MyCookie> list = dao.getCookies();
		 StringBuffer sb = new StringBuffer();
		 // Each cookie becomes name=value followed by a semicolon, e.g. a=1 and b=2 give
		 // "a=1;b=2;".
		 for (MyCookie myCookie : list) {
			 sb.append(myCookie.getName()+"=");
			 sb.append(myCookie.getValue()+";");
		}
		return sb.toString();
	}
	
	
	
	
	/**
	 * 同步cookie
	 */
	private void synCookies(Context context, String url) {

		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);

		// Session and persistent cookies are cleared before the database string is set for url.
		cookieManager.removeSessionCookie();// 移除
		cookieManager.removeAllCookie();

		cookieManager.setCookie(url, getCookie());

		cookieManager.getCookie(url);

		CookieSyncManager.getInstance().sync();
	}
}

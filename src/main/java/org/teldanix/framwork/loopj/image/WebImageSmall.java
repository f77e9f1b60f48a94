/*
 * Loads a bitmap for one URL. It first checks a cache that every instance shares, and on a miss it
 * makes an HTTP GET and decodes the response. If decoding gives null or the read ends with an
 * EOFException, it downloads again through SendData.getPic. The result always passes through
 * PictureUtils.small and is cached only when non-null. The cache is built lazily by the first
 * getBitmap call, so removeFromCache does nothing before then.
 */
package org.teldanix.framwork.loopj.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.EOFException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.teldanix.bean.MyCookie;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.CookieDao;
import org.teldanix.utils.PictureUtils;
import org.teldanix.utils.SendData;
import org.teldanix.utils.WtLog;

public class WebImageSmall implements SmartImage{

	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT    = 10000;
	private static final String TAG = "WebImage";
	/**
	 * Static, so all instances share one cache, built with the Context of the first getBitmap
	 * call.
	 */
	private static WebImageCache webImageCache;

	private String url;

	public WebImageSmall(String url){
		this.url = url;
	}

	/**
	 * Any failure leaves bitmap null, and that null still goes through PictureUtils.small before
	 * being returned.
	 */
	private Bitmap getBitmapFromUrl(String url, Context context) {
		Bitmap bitmap = null;
		try {
			String cookies = "";
			// Cookies are attached only when StringUtils.isNotBlank accepts the user id; otherwise the request goes
			// out with none.
			if (StringUtils.isNotBlank(GlobalUserInfo.USERID)) {
				CookieDao cookieDao = new CookieDao(context, GlobalUserInfo.USERID);
				ArrayList<MyCookie> mCookie = cookieDao.getCookies();
				StringBuffer buffer = new StringBuffer();
				// Each cookie becomes "name=value;", so cookies a=1 and b=2 give "a=1;b=2;".
				for(MyCookie cookie : mCookie) {
					buffer.append(cookie.getName()+"=");
					buffer.append(cookie.getValue()+";");
				}
				cookies = buffer.toString();
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setInstanceFollowRedirects(true);
			// An empty cookie list gives an empty string, so no Cookie header is sent at all.
			if (StringUtils.isNotBlank(cookies)) {
				conn.setRequestProperty("Cookie", cookies);
			}
			conn.setRequestProperty("Connection", "close");
			conn.connect();

			// For debugging 
			int i = conn.getResponseCode();
			WtLog.i(TAG, "状态码："+i);

			InputStream content = (InputStream) conn.getContent();
			bitmap = BitmapFactory.decodeStream(content);
			if (bitmap == null) {
				// The retry passes an empty cookie list, unlike the first request.
				bitmap = SendData.getPic(url, new ArrayList<>(), context, false);
			}
		} catch(EOFException ex) {
			WtLog.e(TAG, ex.toString());
			// fall back to downloading through SendData
			ArrayList cookies = new ArrayList<>();
			try {
				bitmap = SendData.getPic(url, cookies, context, false);
			}catch (Exception e) {
				e.printStackTrace();
			}
		} catch(Exception ex){
			ex.printStackTrace();
			WtLog.e(TAG, ex.toString());
		}
		bitmap = PictureUtils.small(bitmap);
		return bitmap;
	}

	public static void removeFromCache(String url){
		if(webImageCache != null){
			webImageCache.remove(url);
		}   
	}

	@Override
	public Bitmap getBitmap(Context context){
		if(webImageCache == null){
			webImageCache = new WebImageCache(context);    
		}
		Bitmap bitmap = null;
		if(url != null){
			bitmap = webImageCache.get(url);
			if(bitmap == null){
				bitmap = getBitmapFromUrl(this.url, context);
				// Failed loads are not cached, so the next call tries the network again.
				if(bitmap != null){
					webImageCache.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}
}

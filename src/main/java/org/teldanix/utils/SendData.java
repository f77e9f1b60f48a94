/*
 * Wraps HttpURLConnection for the app's server calls. open encodes parameters as UTF-8 form data,
 * appending them to the URL for GET or writing them as the body for POST. connect sets 20-second
 * timeouts, disables caching and attaches a cookie string. read drains the response into a UTF-8
 * string. login saves cookies from Set-Cookie headers into a CookieDao for the given user name,
 * while the other cookie-bearing requests read from a CookieDao for GlobalUserInfo.USERID. upload
 * builds a multipart body from text fields and files, and uploadFile and uploadPic pass their work
 * to it.
 */
package org.teldanix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalUserInfo;
import org.teldanix.db.CookieDao;

/**
 * 网络请求工具类：表单提交、文件上传、登录（保存服务器返回的cookie）。
 * 除 sendDataNoCookie/login 外，请求都带上当前用户保存的cookie（name=value;）。
 * 超时抛出 SocketTimeoutException，HTTP 错误码抛出 IOException。
 */
public class SendData {

	/**
	 * Used for both the connect and read timeouts, in milliseconds.
	 */
	private static final int TIMEOUT = 20 * 1000;
	private static final String CHARSET = "UTF-8";

	/** isPost 为 false 时参数拼在 url 后以 GET 方式发送 */
	public static String sendData(String url, List<? extends NameValuePair> params,
			Context context, boolean isPost) throws Exception {
		return read(open(url, params, isPost, getCookies(context)));
	}

	public static String sendDataNoCookie(String url, List<? extends NameValuePair> params,
			Context context, boolean isPost) throws Exception {
		// Same request, but with no Cookie header even when a user is logged in.
		return read(open(url, params, isPost, null));
	}

	public static String get(String url) throws Exception {
		// Passes the application context held in GlobalParams, so getCookies can look up the
		// user's cookie; GET with no parameters.
		return sendData(url, null, GlobalParams.application, false);
	}

	public static Bitmap getPic(String url, List<? extends NameValuePair> params,
			Context context, boolean isPost) throws Exception {
		HttpURLConnection conn = open(url, params, isPost, getCookies(context));
		InputStream in = conn.getInputStream();
		try {
			// decodeStream returns null for data that is not an image; the stream and connection
			// are closed either way.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
			conn.disconnect();
		}
	}

	/** 登录，并把服务器返回的cookie存入该用户的cookie表 */
	public static String login(String url, List<? extends NameValuePair> params,
			Context context, String userName, boolean isPost) throws Exception {
		// Sent without a Cookie header.
		HttpURLConnection conn = open(url, params, isPost, null);
		// Reading the body first completes the response, so getHeaderFields below has the headers.
		String result = read(conn);
		CookieDao dao = new CookieDao(context, userName);
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			// Header map keys can differ in case, and the status line has a null key;
			// equalsIgnoreCase handles both and skips the null.
			if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String value : header.getValue()) {
				// HttpCookie.parse can return several cookies from one header value.
				for (HttpCookie c : HttpCookie.parse(value)) {
					BasicClientCookie cookie = new BasicClientCookie(c.getName(), c.getValue());
					// Without a Domain attribute the request host is used, and without a Path the
					// root, so every stored cookie has both set.
					cookie.setDomain(c.getDomain() != null ? c.getDomain() : conn.getURL().getHost());
					cookie.setPath(c.getPath() != null ? c.getPath() : "/");
					cookie.setVersion(c.getVersion());
					// Runs before insertCookie for each parsed cookie.
					dao.delSameCookie(cookie);
					dao.insertCookie(cookie);
				}
			}
		}
		return result;
	}

	/** multipart 上传：params 为文本域，files 为 域名→本地文件路径（可为 null） */
	public static String upload(String url, List<? extends NameValuePair> params,
			List<? extends NameValuePair> files, Context context) throws Exception {
		Charset charset = Charset.forName(CHARSET);
		// Passing null as the boundary lets the entity generate one; text parts use UTF-8.
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, charset);
		if (params != null) {
			for (NameValuePair p : params) {
				// A null value becomes an empty part instead of failing.
				entity.addPart(p.getName(), new StringBody(p.getValue() == null ? "" : p.getValue(), charset));
			}
		}
		if (files != null) {
			for (NameValuePair f : files) {
				// Each value is a local file path; a missing file fails when the body is written.
				entity.addPart(f.getName(), new FileBody(new File(f.getValue())));
			}
		}
		HttpURLConnection conn = connect(url, getCookies(context));
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		// The content type carries the generated boundary, so it has to come from the entity.
		conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
		OutputStream out = conn.getOutputStream();
		// Writing the body here sends the request; read then waits for the response.
		entity.writeTo(out);
		out.close();
		return read(conn);
	}

	public static String uploadFile(String url, List<? extends NameValuePair> params,
			List<? extends NameValuePair> files, Context context) throws Exception {
		return upload(url, params, files, context);
	}

	/** 最多三张图片，空串表示没有；图片域名为 pic1、pic2、pic3 */
	public static String uploadPic(String url, String pic1, String pic2, String pic3,
			List<? extends NameValuePair> params, Context context) throws Exception {
		List<NameValuePair> files = new ArrayList<NameValuePair>();
		String[] pics = { pic1, pic2, pic3 };
		for (int i = 0; i < pics.length; i++) {
			// Blank or null entries are skipped, but each field keeps its slot number; e.g. an
			// empty pic1 and a set pic2 sends only the field pic2.
			if (StringUtils.isNotBlank(pics[i])) {
				files.add(new BasicNameValuePair("pic" + (i + 1), pics[i]));
			}
		}
		return upload(url, params, files, context);
	}

	/** 失败时返回 null */
	public static InputStream getInputStream(String url) {
		try {
			// Returns the raw stream for the caller to close; no cookie is sent.
			return connect(url, null).getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 1 wifi，2 移动网络，0 无网络 */
	public static int getNNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network or a network that is not connected reports 0; any connected type other
		// than Wi-Fi counts as 2.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	private static String getCookies(Context context) {
		// With no context or no logged-in user id, no Cookie header is sent.
		if (context == null || StringUtils.isBlank(GlobalUserInfo.USERID)) {
			return null;
		}
		return new CookieDao(context, GlobalUserInfo.USERID).getCookieString();
	}

	private static HttpURLConnection connect(String url, String cookies) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setUseCaches(false);
		// Blank strings are skipped, so an empty Cookie header is not sent.
		if (StringUtils.isNotBlank(cookies)) {
			conn.setRequestProperty("Cookie", cookies);
		}
		return conn;
	}

	private static HttpURLConnection open(String url, List<? extends NameValuePair> params,
			boolean isPost, String cookies) throws IOException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (NameValuePair p : params) {
				if (query.length() > 0) {
					query.append('&');
				}
				// Names and values are both URL-encoded, and a null value is sent as empty; e.g.
				// a=1&b=.
				query.append(URLEncoder.encode(p.getName(), CHARSET)).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), CHARSET));
			}
		}
		if (!isPost && query.length() > 0) {
			url += url.endsWith("?") || url.endsWith("&") ? "" : url.contains("?") ? "&" : "?";
			url += query;
		}
		HttpURLConnection conn = connect(url, cookies);
		// For POST the query string becomes the body, even when it is empty.
		if (isPost) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + CHARSET);
			OutputStream out = conn.getOutputStream();
			out.write(query.toString().getBytes(CHARSET));
			out.close();
		}
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// Decoded as UTF-8 whatever charset the server declares.
			return out.toString(CHARSET);
		} finally {
			in.close();
		}
	}
}

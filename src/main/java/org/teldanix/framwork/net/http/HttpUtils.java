/*
 * Runs each send on a new thread with a fresh Apache HTTP client and posts onStart, then onLoading
 * and onSuccess, or onFailure, to the main thread. GET bodies go into a static map with an expiry,
 * and all clients share one static cookie store, so cache and cookies are common to every
 * instance.
 */
package org.teldanix.framwork.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.teldanix.framwork.net.cache.KeyExpiryMap;
import org.teldanix.framwork.net.exception.HttpException;
import org.teldanix.framwork.net.http.callback.RequestCallBack;
import org.teldanix.framwork.net.http.client.HttpRequest;

/**
 * Sends a request on a worker thread and calls the RequestCallBack on the main thread. A GET reply
 * is kept for the expiry set by configCurrentHttpCacheExpiry and answers the same URL until then.
 * The cookies a server sets (the login's session) go back with every later request of the app.
 */
public class HttpUtils {
	/**
	 * 20000 ms, used for both the connect timeout and the socket read timeout.
	 */
	private static final int TIMEOUT = 20 * 1000;
	private static final CookieStore cookieStore = new BasicCookieStore();
	private static final Map<String, String> cache = new ConcurrentHashMap<String, String>();
	private static final KeyExpiryMap expiries = new KeyExpiryMap();

	/**
	 * Per instance; send reads it when called, so changing it later does not affect requests
	 * already under way.
	 */
	private long currentRequestExpiry;

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		currentRequestExpiry = expiry;
		return this;
	}

	/** the cookies the servers have set so far */
	public static List<Cookie> getCookies() {
		return cookieStore.getCookies();
	}

	public void send(final HttpRequest.HttpMethod method, String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		// Query parameters are part of fullUrl, so GETs differing only in parameters are cached
		// apart.
		final String fullUrl = params == null ? url : params.buildUrl(url);
		final long expiry = currentRequestExpiry;
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			public void run() {
				try {
					boolean get = method == HttpRequest.HttpMethod.GET;
					// A stored body answers only a GET whose URL expiries still holds; otherwise
					// the request goes out.
					String body = get && expiries.containsKey(fullUrl) ? cache.get(fullUrl) : null;
					if (body == null) {
						body = execute(method, fullUrl, params);
						// onLoading reports the body's character count as both total and current,
						// once, and only after a real fetch, not on a cache hit.
						final long length = body.length();
						handler.post(new Runnable() {
							public void run() {
								callBack.onLoading(length, length, false);
							}
						});
						// A zero or negative expiry sends the request without caching its reply.
						if (get && expiry > 0) {
							cache.put(fullUrl, body);
							expiries.put(fullUrl, System.currentTimeMillis() + expiry);
						}
					}
					final ResponseInfo<String> info = new ResponseInfo<String>(body);
					handler.post(new Runnable() {
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (final HttpException e) {
					handler.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}).start();
	}

	private static String execute(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		client.setCookieStore(cookieStore);
		try {
			HttpRequest request = new HttpRequest(method, url);
			// Only a POST carries an entity; a GET's body parameters are not sent.
			if (method == HttpRequest.HttpMethod.POST && params != null) {
				request.setEntity(params.getEntity());
			}
			HttpResponse response = client.execute(request);
			HttpEntity entity = response.getEntity();
			// The body is read before the status check; a reply with no entity counts as "".
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			int status = response.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300) {
				throw new HttpException(response.getStatusLine().toString());
			}
			return body;
		} catch (IOException e) {
			// IO errors and IllegalArgumentException are both wrapped in HttpException so they
			// reach onFailure.
			throw new HttpException(e);
		} catch (IllegalArgumentException e) {
			throw new HttpException(e);
		} finally {
			// Each call's client is shut down afterwards; cookies survive because they live in the
			// shared store, not the client.
			client.getConnectionManager().shutdown();
		}
	}
}

/*
 * Tests HttpUtils against a local HttpServer that answers each request with what it received, as
 * method|raw query|body|Cookie header. Each assertion therefore reads the sent request back out of
 * the reply. /login also sets a JSESSIONID cookie and /missing answers 500. send wraps a single
 * request and holds the test until its callback has run on the main looper.
 */
package org.teldanix.framwork.net.http;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teldanix.framwork.net.exception.HttpException;
import org.teldanix.framwork.net.http.callback.RequestCallBack;
import org.teldanix.framwork.net.http.client.HttpRequest.HttpMethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HttpUtils against a local server: what is sent, the session cookie, and failures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpUtilsTest {

	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, and base is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					InputStream in = ex.getRequestBody();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					// The whole request body is drained before the reply is sent.
					for (int b; (b = in.read()) != -1;) {
						body.write(b);
					}
					String path = ex.getRequestURI().getPath();
					if (path.equals("/login")) {
						ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=t1; Path=/");
					}
					// A missing part prints as "null": a request without a query or without a
					// Cookie header shows "null" in that field.
					byte[] out = (ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
							+ body.toString("UTF-8") + "|" + ex.getRequestHeaders().getFirst("Cookie")).getBytes("UTF-8");
					ex.sendResponseHeaders(path.equals("/missing") ? 500 : 200, out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		server.start();
		// Each test gets a new server on a new port, and stop releases it afterwards.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/** sends and waits on the main looper for the callback: the body, or "failure: msg" */
	private String send(HttpMethod method, String url, RequestParams params, long expiry) throws Exception {
		// A one-element array, so the anonymous callback can hand its result out.
		final String[] result = new String[1];
		// expiry is how long a GET reply may be answered from the cache; 0 is passed where no
		// reply should come from the cache.
		new HttpUtils().configCurrentHttpCacheExpiry(expiry).send(method, url, params, new RequestCallBack<String>() {
			public void onSuccess(ResponseInfo<String> info) {
				// Fails the test if success is delivered on any thread other than the main one.
				assertEquals(Looper.getMainLooper(), Looper.myLooper());
				result[0] = info.result;
			}

			public void onFailure(HttpException error, String msg) {
				result[0] = "failure: " + msg;
			}
		});
		// Waits about 5 s at most; null is returned if no callback arrived in that time.
		for (int i = 0; i < 500 && result[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return result[0];
	}

	@Test
	public void sendsParamsAndTheSessionCookie() throws Exception {
		RequestParams login = new RequestParams();
		login.addBodyParameter("loginID", "小明");
		// A POST carries no query, so the field reads "null", and the body is the form parameter
		// with its value percent-encoded as UTF-8.
		assertTrue(send(HttpMethod.POST, base + "/login", login, 0).startsWith("POST|null|loginID=%E5%B0%8F%E6%98%8E|"));

		RequestParams get = new RequestParams();
		get.addQueryStringParameter("courseID", "c 1");
		String reply = send(HttpMethod.GET, base + "/x.action?", get, 2000);
		// The space in the query is sent as "+" and the GET has an empty body. The cookie set by
		// /login comes back even though each send uses a new HttpUtils, so cookies outlive a
		// single instance.
		assertTrue(reply, reply.startsWith("GET|courseID=c+1||") && reply.contains("JSESSIONID=t1"));
		// the same GET within its expiry is answered from the cache
		server.stop(0);
		assertEquals(reply, send(HttpMethod.GET, base + "/x.action?", get, 2000));
	}

	@Test
	public void errorsAndRefusedConnectionsFail() throws Exception {
		// A 500 reply goes to onFailure, and its message starts with the status line.
		assertTrue(send(HttpMethod.POST, base + "/missing", new RequestParams(), 0).startsWith("failure: HTTP/1.1 500"));
		server.stop(0);
		// With the server stopped the connection is refused. Only the failure prefix is checked,
		// not the exception text.
		assertTrue(send(HttpMethod.GET, base + "/x", null, 0).startsWith("failure: "));
	}
}

/*
 * Starts a JDK HttpServer on a free loopback port before each test and stops it after. Its one
 * handler sends back the method, raw query, body and Cookie header joined by '|'. It sets a sid
 * cookie on /login and answers 404 on /missing. The tests drive the login, POST and GET,
 * no-cookie, upload and failure paths of SendData, and read the echo to see exactly what was sent.
 */
package org.teldanix.utils;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalUserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** SendData against a local server: login keeps the cookies that later requests send. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SendDataTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back into base once the server
		// has started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					InputStream in = ex.getRequestBody();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					// The whole body is read before replying, so the echo holds every byte that
					// was sent.
					for (int n; (n = in.read(buf)) != -1;) {
						body.write(buf, 0, n);
					}
					String path = ex.getRequestURI().getPath();
					if (path.equals("/login")) {
						// Only /login sets the cookie, so later replies show whether SendData kept
						// it and sent it again.
						ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
					}
					String reply = ex.getRequestMethod() + "|" + ex.getRequestURI().getRawQuery() + "|"
							+ body.toString("UTF-8") + "|" + ex.getRequestHeaders().getFirst("Cookie");
					byte[] out = reply.getBytes("UTF-8");
					// The length given is the byte count of the UTF-8 reply, not its character
					// count.
					ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		server.start();
		// SendData gets the application context through this global, so it has to be set before
		// any request.
		GlobalParams.application = ctx;
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
		// The test sets USERID, so it is cleared here to keep later tests from starting logged in.
		GlobalUserInfo.USERID = "";
	}

	private static List<NameValuePair> params(String name, String value) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair(name, value));
		return list;
	}

	@Test
	public void loginCookiesAreSentOnLaterRequests() throws Exception {
		// The login request itself carries no Cookie, so its echo ends in null.
		assertEquals("POST|null|username=alice|null",
				SendData.login(base + "/login", params("username", "alice"), ctx, "alice", true));
		GlobalUserInfo.USERID = "alice";
		// A POST is expected to send its parameters form-encoded in UTF-8 in the body, so 中
		// becomes %E4%B8%AD. The query is empty because the URL ends with '?', and the stored
		// cookie comes back as sid="abc".
		assertEquals("POST||a=%E4%B8%AD|sid=\"abc\";", SendData.sendData(base + "/x?", params("a", "中"), ctx, true));
		// A GET is expected to append its parameters after the existing k=1 with '&'.
		assertEquals("GET|k=1&b=2||sid=\"abc\";", SendData.sendData(base + "/x?k=1", params("b", "2"), ctx, false));
		assertEquals("GET|null||sid=\"abc\";", SendData.get(base + "/x"));
		// Even with a cookie stored, this call is expected to send no Cookie header.
		assertEquals("GET|b=2||null", SendData.sendDataNoCookie(base + "/x", params("b", "2"), null, false));

		File f = File.createTempFile("upload", ".txt");
		FileWriter w = new FileWriter(f);
		w.write("file-body");
		w.close();
		// The multipart reply should hold the file under the pic1 part with its file name, plus
		// the content field, and no pic2 part while the two later path arguments are empty.
		String reply = SendData.uploadPic(base + "/up", f.getPath(), "", "", params("content", "hi"), ctx);
		assertTrue(reply, reply.contains("name=\"pic1\"; filename=\"" + f.getName() + "\""));
		assertTrue(reply.contains("file-body") && reply.contains("name=\"content\"") && !reply.contains("pic2"));
		assertTrue(reply.endsWith("|sid=\"abc\";"));
	}

	@Test
	public void failuresThrowOrGiveNull() throws Exception {
		try {
			// A 404 reply is expected to surface as an IOException.
			SendData.sendData(base + "/missing", null, ctx, true);
			fail();
		} catch (java.io.IOException expected) {
		}
		// With the server stopped the connection is refused: get throws, while getInputStream
		// returns null.
		server.stop(0);
		try {
			SendData.get(base + "/x");
			fail();
		} catch (java.io.IOException expected) {
		}
		assertNull(SendData.getInputStream(base + "/x"));
	}
}

/*
 * Calls SelfTestEngineImpl.getTestList against an in-process HTTP server and checks what reaches
 * the SimpleAnalyzeBackBlock callback. The server puts the request's query string into the title
 * of a one-item list, so the test can see the parameters the engine adds. A second call, with the
 * status switched to 500, checks that a failure still arrives through the same list callback.
 */
package org.teldanix.engine.impl;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.teldanix.bean.selftest.TestItem;
import org.teldanix.constant.GlobalParams;
import org.teldanix.constant.GlobalURL;
import org.teldanix.framwork.net.bean.CommonResult.ResultCode;
import org.teldanix.framwork.net.bean.StateResult;
import org.teldanix.framwork.net.engine.impl.SimpleAnalyzeBackBlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A list request through MyHttpClient: the parsed list, and an HTTP failure that reaches the list callback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelfTestEngineImplTest {

	/**
	 * Slot 0 holds the result code and slot 1 the list from the latest callback; a null in slot 0
	 * means no callback has run yet.
	 */
	private final Object[] got = new Object[2];

	private void getTestList(String courseId) throws Exception {
		// Cleared so that a result left over from the previous call is not taken as this call's
		// answer.
		got[0] = null;
		new SelfTestEngineImpl().getTestList(new SimpleAnalyzeBackBlock() {
			@Override
			public void OnAnalyzeBackBlock(StateResult result, List list) {
				got[0] = result.getResultCode();
				got[1] = list;
			}
		}, courseId);
		// Polls for about 5 s at most (500 rounds of 10 ms), idling the main looper each round so
		// a callback posted to it can run.
		for (int i = 0; i < 500 && got[0] == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void listArrivesAndFailuresReachTheListCallback() throws Exception {
		// The status is kept in an array so the handler, an inner class, reads whatever value the
		// test sets later.
		final int[] status = { 200 };
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					String query = ex.getRequestURI().getQuery();
					// The query string is echoed back as the item's title.
					byte[] out = ("{\"success\":true,\"info\":[{\"title\":\"" + query + "\",\"testID\":\"t1\",\"isRedo\":true}]}").getBytes("UTF-8");
					ex.sendResponseHeaders(status[0], out.length);
					OutputStream os = ex.getResponseBody();
					os.write(out);
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		server.start();
		// Set before the request so the engine has an application context to work with.
		GlobalParams.application = RuntimeEnvironment.getApplication();
		// The engine appends its parameters to GET_TEST_LIST, so the URL ends in "?".
		GlobalURL.GET_TEST_LIST = "http://127.0.0.1:" + server.getAddress().getPort() + "/test.action?";
		try {
			getTestList("c1");
			assertEquals(ResultCode.RESULT_CODE_SUCCESS, got[0]);
			TestItem item = (TestItem) ((List) got[1]).get(0);
			// Besides the course id, the engine asks for page 0 with a page size of 1000.
			assertEquals("courseID=c1&pageNum=0&pageSize=1000", item.getTitle());
			assertEquals("t1", item.getTestID());

			status[0] = 500;
			getTestList("c2"); // another URL: a GET reply is kept for 2 s
			assertEquals(ResultCode.RESULT_CODE_FAILURE, got[0]);
			// On failure the callback gets a null list, not an empty one.
			assertNull(got[1]);
		} finally {
			server.stop(0);
		}
	}
}

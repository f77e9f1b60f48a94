/*
 * Records one page visit through JalnorioLog and reads the log file back. The begin and end
 * records must share beginTime, the end must carry a non-negative duration, and the records must
 * carry the login id taken from GlobalUserInfo.USERID and a positive screen width.
 */
package org.teldanix.jalnorio.log;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.teldanix.constant.GlobalUserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Page begin and end become "@@"+JSON records in files/appLog.txt, the form CrashApplication uploads. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JalnorioLogTest {

	@Test
	public void pageBeginAndEndAreAppendedAsRecords() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		GlobalUserInfo.USERID = "alice";
		JalnorioLog.LoadAnalyze(ctx, "NoticeListFragment");
		JalnorioLog.EndAnalyze(ctx, "NoticeListFragment");
		File file = new File(ctx.getFilesDir(), "appLog.txt");
		// The whole file is read into a buffer sized from its length.
		byte[] bytes = new byte[(int) file.length()];
		FileInputStream in = new FileInputStream(file);
		in.read(bytes);
		in.close();
		// Each record begins with "@@", so splitting yields an empty first part; three parts means
		// exactly two records.
		String[] records = new String(bytes, "UTF-8").split("@@");
		assertEquals(3, records.length);
		assertEquals("", records[0]);
		JSONObject begin = new JSONObject(records[1]);
		JSONObject end = new JSONObject(records[2]);
		assertEquals("pageBegin", begin.getJSONObject("event").getString("eventType"));
		assertEquals("NoticeListFragment", end.getJSONObject("event").getString("eventName"));
		assertEquals(begin.getJSONObject("event").getString("beginTime"), end.getJSONObject("event").getString("beginTime"));
		assertTrue(end.getJSONObject("event").getLong("duration") >= 0);
		assertEquals("alice", end.getJSONObject("user").getString("loginId"));
		assertTrue(end.getJSONObject("detail").getJSONObject("screen").getInt("width") > 0);
		// USERID is static and shared by every test, so it is cleared again at the end.
		GlobalUserInfo.USERID = "";
	}
}

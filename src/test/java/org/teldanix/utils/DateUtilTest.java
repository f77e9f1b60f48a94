/*
 * Checks DateUtil's parse, format and parseAll on the server's date texts, its ten-minute window
 * check, and the Chinese relative phrases of RelativeDateFormat.
 */
package org.teldanix.utils;

import java.util.Date;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The server's date texts as the question and answer lists read them. */
public class DateUtilTest {

	@Test
	public void parsesServerDatesAndFailsSoftly() {
		Date d = DateUtil.parse("2015-03-02 10:20:30.0", DateUtil.FORMAT_FULL_US);
		assertEquals("2015-03-02 10:20", DateUtil.format(d, DateUtil.FORMAT_NOS));
		assertEquals(d, DateUtil.parse("2015-03-02 10:20:30.0", DateUtil.FORMAT_FULL));
		// Bad input fails softly: empty text parses to null, and a null date formats as an empty
		// string.
		assertNull(DateUtil.parse("", DateUtil.FORMAT_LONG));
		assertEquals("", DateUtil.format(null, DateUtil.FORMAT_LONG));
		// parseAll is expected to find the matching pattern itself, for minute-precision text and
		// for full text with fractional seconds.
		assertEquals(DateUtil.parse("2015-03-02 10:20", DateUtil.FORMAT_NOS), DateUtil.parseAll("2015-03-02 10:20"));
		assertEquals(d, DateUtil.parseAll("2015-03-02 10:20:30.0"));
		// Nine minutes after d falls inside the window; ten minutes before d does not.
		assertTrue(DateUtil.isInTenMinute(d, new Date(d.getTime() + 9 * 60000)));
		assertFalse(DateUtil.isInTenMinute(d, new Date(d.getTime() - 10 * 60000)));
	}

	@Test
	public void relativeDates() {
		long now = System.currentTimeMillis();
		// Each offset sits just past a boundary, by a second for most of them, so the phrase does
		// not change while the test runs: 30 s, 5 min, 3 h, 30 h and 3 days ago.
		assertEquals("刚刚", RelativeDateFormat.format(new Date(now - 30000)));
		assertEquals("5分钟前", RelativeDateFormat.format(new Date(now - 5 * 60000 - 1000)));
		assertEquals("3小时前", RelativeDateFormat.format(new Date(now - 3 * 3600000 - 1000)));
		assertEquals("昨天", RelativeDateFormat.format(new Date(now - 30 * 3600000L)));
		assertEquals("3天前", RelativeDateFormat.format(new Date(now - 3 * 86400000L - 1000)));
	}
}

/*
 * Feeds SlidingParser.getSlidingInfo a JSON reply with one channel that holds one sub-channel. It
 * checks that ids, titles, types and the image URL land in nested SlidInfo beans, and that text
 * which is not JSON gives null rather than an exception.
 */
package org.teldanix.unknow.parser;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teldanix.bean.SlidInfo;
import org.teldanix.bean.SlidInfos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The portal's channel tree reply becomes SlidInfo beans down to the sub-channels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingParserTest {

	@Test
	public void treeReplyBecomesTypedChannels() {
		SlidInfos tree = SlidingParser.getSlidingInfo("{\"id\":1,\"items\":[{\"id\":7,\"title\":\"新闻\",\"type\":\"list\","
				+ "\"url\":\"u\",\"imgUrl\":\"i\",\"items\":[{\"id\":8,\"title\":\"通知\",\"type\":\"page\"}]}]}", null);
		SlidInfo channel = tree.getItems().get(0);
		assertEquals(7, channel.getId());
		assertEquals("新闻", channel.getTitle());
		assertEquals("i", channel.getImgUrl());
		SlidInfo sub = channel.getItems().get(0);
		assertEquals("通知", sub.getTitle());
		assertEquals("page", sub.getType());
		// Callers of getSlidingInfo must therefore check for null.
		assertNull(SlidingParser.getSlidingInfo("not json", null));
	}
}

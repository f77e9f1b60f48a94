package org.teldanix.ui.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.jalnorio.cupzx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.teldanix.ui.view.emoji.FaceConversionUtil;
import org.teldanix.utils.TextUtil;

import static org.junit.Assert.assertEquals;

/** An emoji code typed in a post or comment is sent as an img tag and shown again as the image. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FaceConversionTest {

	@Test
	public void codeToHtmlAndBack() {
		Context ctx = RuntimeEnvironment.getApplication();
		String html = FaceConversionUtil.getInstace().getImgHtml("好[微笑]呀[没有]", ctx);
		assertEquals("好<img src=\"smile.gif\"/>呀[没有]", html);

		SpannableString shown = TextUtil.getSpan(html, ctx);
		ImageSpan[] spans = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(1, shown.getSpanStart(spans[0]));

		SpannableString typed = FaceConversionUtil.getInstace().addFace(ctx, R.drawable.smile, "[微笑]");
		assertEquals(1, typed.getSpans(0, typed.length(), ImageSpan.class).length);
	}
}

/*
 * Turns HTML-like text with img tags into styled text, drawing each image whose file name matches
 * a public field of DrawableIds from that resource. getHtml goes through Html.fromHtml with an
 * image getter. getSpan scans the raw text itself and overlays bitmaps. Both look images up
 * through getResourceId.
 */
package org.teldanix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.jalnorio.drawable.DrawableIds;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {
	/**
	 * Non-greedy, and "." does not cross line breaks, so a tag split over lines is not matched.
	 */
	private static final String IMGURL_REG2 = "<img(.*?)/>";
	protected static final String TAG = "TextUtil";
	public static CharSequence getHtml(String html,final Context context) {
		WtLog.i(TAG, html);
		CharSequence spp = Html.fromHtml(html, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				WtLog.i(TAG, "SOURCE："+source);
				int length = source.lastIndexOf("/");
				int dot = source.lastIndexOf(".");
				// Keeps the last path segment without its extension, so "faces/smile.gif" looks up
				// "smile"; with no dot after the last slash, the whole segment is used.
				int imgid = getResourceId(source.substring(length+1, dot > length ? dot : source.length()));
				Drawable drawable = null;
				if(imgid!=0){
					drawable = context.getResources().getDrawable(imgid);
					// Draws the image at half its intrinsic size.
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth()/2, drawable.getIntrinsicHeight()/2);
				}
				return drawable;
			}
		}, null);

		return spp;
	}

	public static List getImageUrl(String htmlCode) {
		String regex = IMGURL_REG2;
		Matcher mat = null;
		Pattern pat = Pattern.compile(regex);
		mat = pat.matcher(htmlCode);
		List listImgSrc = new ArrayList();
		while (mat.find()) {
			// Adds the whole matched tag, not just its src value.
			listImgSrc.add(mat.group(0));
		}
		return listImgSrc;
	}


	public static int getResourceId(String fileName){
		try {
			Field field = DrawableIds.class.getField(fileName);
			// Any failure, such as no field of that name, ends in 0, which callers treat as no
			// image.
			int resourceId = Integer.parseInt(field.get(null).toString());
			return resourceId;
		} catch (Exception e) {
		}
		return 0;
	}


	public static SpannableString getSpan(String text,Context context) {
		SpannableString spanString = new SpannableString(text);
		// 定义正则表达式
		String patternStr = IMGURL_REG2;
		// 创建正则表达式模式
		Pattern pattern = Pattern.compile(patternStr);
		// 创建匹配器
		Matcher matcher = pattern.matcher(spanString);
		String imgName;
		int imgResourceId;// 图片资源Id
		// 查找符合规则的子字符串
		while (matcher.find()) {
			// 获取当前子字符串
			String sub = matcher.group();
			// 取src属性中".gif"之前的部分
			int startIndex = sub.lastIndexOf("src=\"") + 5;
			int endIndex = sub.lastIndexOf(".gif");
			// Tags whose source has no ".gif" are skipped.
			if (endIndex < startIndex) {
				continue;
			}
			// 获取图片名字
			imgName = sub.substring(startIndex, endIndex);
			int index = imgName.lastIndexOf("/");
			imgName = imgName.substring(index+1, imgName.length());
			
			// 获取一个图片名字对应的资源Id
			imgResourceId = getResourceId(imgName);
			if(imgResourceId!=0){
				// 获取Span的开始位置
				int start = matcher.start();
				// 获取Span的结束位置
				int end = start + sub.length();
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgResourceId);  
				// Each image is scaled to a 55dp square.
				Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, DensityUtil.dip2px(context, 55),DensityUtil.dip2px(context, 55) , true); 
				ImageSpan span = new ImageSpan(bitmapResized);
				// 整个SpannableString设置Span
				spanString.setSpan(span, matcher.start(), end,
						SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

			}
		}
		return spanString;
	}
}

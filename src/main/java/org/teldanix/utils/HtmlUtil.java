/*
 * Turns img tags whose src names a .gif into inline bitmaps inside a SpannableString, using an app
 * drawable with the same base name. getExpressionString wraps the text and starts dealExpression,
 * which replaces one tag and then recurses from that tag's end; getImgSrc pulls src values out of
 * tag text.
 */
package org.teldanix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtil {
	public static final Pattern PATTERN = Pattern
			.compile("<img\\s+(?:[^>]*)src\\s*=\\s*([^>]+)",
					Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

	private void dealExpression(Context context, SpannableString spannableString, Pattern patten, int start) {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			// Each call rescans from the beginning, so matches before start, already handled by an
			// earlier call, are skipped.
			if (matcher.start() < start) {
				continue;
			}
			List<String> srcs=getImgSrc(key);
			String src="";
			if(srcs.size()>0)
			{
				src=srcs.get(0);
			}

			if (TextUtils.isEmpty(src))
				continue;
			// 取图片文件名（去掉路径和 .gif 后缀）作为资源名
			int gifIndex = src.lastIndexOf(".gif");
			if (gifIndex < 0)
				continue;
			// The resource name is the text between the last slash and the last .gif, e.g. src
			// /face/smile.gif looks up drawable smile; a src without .gif or with no matching
			// drawable stays as text.
			String keyword=src.substring(src.lastIndexOf("/")+1,gifIndex);
			// 通过上面拼接好的文件名获取该图片的id值
			int resId = context.getResources().getIdentifier(keyword, "drawable",context.getPackageName());
			if (resId == 0) {
				continue;
			}
			// 通过上面匹配得到的id得到该资源文件
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),resId);
			Bitmap b = Bitmap.createScaledBitmap(bitmap, 50, 50, true);
			// 生成新的字符
			ImageSpan imageSpan = new ImageSpan(b);
			// 计算该图片名字的长度，也就是要替换的字符串的长度
			int end = matcher.start() + key.length();
			// 将该图片替换字符串中规定的位置中
			spannableString.setSpan(imageSpan, matcher.start(), end,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// Each replaced tag starts one deeper recursive call and then breaks, so recursion
			// depth grows with the number of replaced tags.
			if (end < spannableString.length()) {
				// 如果整个字符串还未验证完，则继续。。
				dealExpression(context, spannableString, patten, end);
			}
			break;
		}
	}
	
	public static List<String> getImgSrc(String html){
		Matcher matcher=PATTERN.matcher(html);
		List<String> result=new ArrayList<String>();
		while (matcher.find()) {
			String src=matcher.group(1);
			if(src!=null){
				if(src.startsWith("'")){
					// Group 1 runs to the next >, so a quoted value is cut at its closing quote
					// and an unquoted one at the first whitespace, e.g. src=a.gif alt=x gives
					// a.gif.
					src=src.substring(1, src.indexOf("'",1));
					result.add(src);
				}
				else if(src.startsWith("\"")){
					src=src.substring(1, src.indexOf("\"", 1));
				result.add(src);
				}
				else{
					result.add(src.split("\\s")[0]);
				}
			}
		}
		return result;
	}

	public SpannableString getExpressionString(Context context,
			String str) {
		SpannableString spannableString = new SpannableString(str);
		String zhengze = "<img\\s+(?:[^>]*)src\\s*=\\s*([^>]+)";
		// 生成匹配 img 标签的 pattern
		Pattern sinaPatten = Pattern.compile(zhengze,
				Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
		try {
			dealExpression(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {
			Log.e("dealExpression", e.getMessage());
		}
		return spannableString;
	}
}

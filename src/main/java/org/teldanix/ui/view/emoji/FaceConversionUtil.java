package org.teldanix.ui.view.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.jalnorio.drawable.DrawableIds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji list (asset "emoji", lines "drawableName,[code]") and the conversions of a text code
 * into an image span for the input box and into the img tag that is sent to the server. Drawables
 * are found by name in DrawableIds.
 */
public class FaceConversionUtil {

	private static final String EMOJI_ASSET = "emoji";
	/**
	 * Matches a bracketed code with no brackets inside, e.g. "[smile]". "[]" never matches, and in
	 * "[a[b]" only "[b]" matches.
	 */
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");

	private static FaceConversionUtil instance;

	/** code -> drawable name, in file order */
	private final Map<String, String> names = new LinkedHashMap<String, String>();
	final List<ChatEmoji> emojis = new ArrayList<ChatEmoji>();

	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/**
	 * Reads a static int field of DrawableIds by reflection. It gives 0 when there is no such
	 * field or it cannot be read, and getFileText treats 0 as no drawable.
	 */
	static int getResourceId(String name) {
		try {
			return DrawableIds.class.getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Reads the emoji list once; names with no drawable in DrawableIds are left out. */
	public synchronized void getFileText(Context context) {
		// A non-empty list means the asset was already read. If no line gives a drawable, the
		// asset is read again on every call.
		if (!emojis.isEmpty()) {
			return;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open(EMOJI_ASSET), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// A line needs exactly one comma. A code containing a comma splits into more
				// parts, so that line is skipped.
				String[] parts = line.trim().split(",");
				if (parts.length != 2) {
					continue;
				}
				int id = getResourceId(parts[0]);
				if (id != 0) {
					// If a code repeats, names keeps the last drawable name, but emojis holds both
					// entries.
					names.put(parts[1], parts[0]);
					emojis.add(new ChatEmoji(id, parts[1]));
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The code text, shown as the emoji image. */
	public SpannableString addFace(Context context, int imgId, String spannableString) {
		Drawable drawable = context.getResources().getDrawable(imgId);
		// The image is a 30dp square, e.g. 60px at density 2.
		int size = (int) (30 * context.getResources().getDisplayMetrics().density);
		drawable.setBounds(0, 0, size, size);
		SpannableString spannable = new SpannableString(spannableString);
		// The span covers the whole string, so the stored text is still the code itself.
		spannable.setSpan(new ImageSpan(drawable), 0, spannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/** Replaces each known code by <img src="name.gif"/>; other text stays as it is. */
	public String getImgHtml(String content, Context context) {
		// Without the list loaded, every code would pass through unchanged.
		getFileText(context);
		Matcher matcher = CODE.matcher(content);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String name = names.get(matcher.group());
			// Example: "[smile]" with name smile_1 becomes <img src="smile_1.gif"/>. An unknown
			// code is put back as it was.
			String replacement = name == null ? matcher.group() : "<img src=\"" + name + ".gif\"/>";
			// quoteReplacement keeps $ and \ literal; appendReplacement would otherwise read them
			// as group references.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}

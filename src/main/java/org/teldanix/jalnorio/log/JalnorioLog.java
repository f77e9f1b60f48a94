/*
 * Builds page-view records and appends them to a private app file. Each LoadAnalyze call stores
 * its start time in the static begins map keyed by page, and the matching EndAnalyze removes it to
 * work out the duration, so the begin must come before the end for the same key. Each record is
 * assembled by reflection from the user, event and detail beans.
 */
package org.teldanix.jalnorio.log;

import android.content.Context;
import android.os.Build;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;
import org.teldanix.constant.GlobalUserInfo;

/**
 * Page statistics. LoadAnalyze when a page shows and EndAnalyze when it leaves each append one
 * record, "@@" + {"user":…,"event":…,"detail":…}, to files/appLog.txt, which CrashApplication
 * uploads at the next start. The page is the given name, else the activity's class name.
 */
public class JalnorioLog {
	private static final String FILE = "appLog.txt";
	/**
	 * Start times by page name; a second begin for the same page replaces the first, and an end
	 * without a begin leaves beginTime and duration unset.
	 */
	private static final HashMap<String, Long> begins = new HashMap<String, Long>();

	public static void LoadAnalyze(Context context) {
		LoadAnalyze(context, context.getClass().getSimpleName());
	}

	public static void LoadAnalyze(Context context, String page) {
		long now = System.currentTimeMillis();
		begins.put(page, now);
		BeanEvent event = event(page, "pageBegin");
		event.beginTime = String.valueOf(now);
		write(context, event);
	}

	public static void EndAnalyze(Context context) {
		EndAnalyze(context, context.getClass().getSimpleName());
	}

	public static void EndAnalyze(Context context, String page) {
		long now = System.currentTimeMillis();
		Long begin = begins.remove(page);
		BeanEvent event = event(page, "pageEnd");
		event.endTime = String.valueOf(now);
		if (begin != null) {
			event.beginTime = String.valueOf(begin);
			// Duration in milliseconds, e.g. begin 1000 and now 4500 give "3500".
			event.duration = String.valueOf(now - begin);
		}
		write(context, event);
	}

	private static BeanEvent event(String page, String type) {
		BeanEvent event = new BeanEvent();
		event.eventid = UUID.randomUUID().toString();
		event.eventType = type;
		event.eventName = page;
		event.url = page;
		event.pageTitle = page;
		return event;
	}

	/**
	 * Any failure, from gathering device info to opening or writing the file, is only printed, so
	 * logging never throws to the page.
	 */
	private static void write(Context context, BeanEvent event) {
		try {
			BeanUser user = new BeanUser();
			user.setLoginId(GlobalUserInfo.USERID);
			user.setSiteCode(GlobalUserInfo.USERSITECODE);
			user.setLanguage(Locale.getDefault().toString());
			BeanDetail detail = new BeanDetail();
			detail.screen = InfoScreen.getScreen(context);
			detail.app = InfoApp.getInfo(context);
			detail.terminal = new BeanTerminal().setDeviceName(Build.MODEL)
					.setOs("android_" + Build.VERSION.SDK_INT);
			JSONObject record = new JSONObject();
			record.put("user", toJson(user));
			record.put("event", toJson(event));
			record.put("detail", toJson(detail));
			FileOutputStream out = context.openFileOutput(FILE, Context.MODE_APPEND);
			// The "@@" marks the start of each record, since the file is opened in append mode and
			// records are written back to back without newlines.
			out.write(("@@" + record).getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** the bean's set fields, the beans of this package within it as objects */
	private static JSONObject toJson(Object bean) throws Exception {
		JSONObject json = new JSONObject();
		for (Field field : bean.getClass().getDeclaredFields()) {
			// Static fields such as constants are skipped so only per-bean data goes out.
			if (Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			Object value = field.get(bean);
			if (value != null) {
				// Values whose class lies in this same package are nested as objects; others, such
				// as strings, are put as they are.
				boolean bean2 = value.getClass().getPackage() == JalnorioLog.class.getPackage();
				json.put(field.getName(), bean2 ? toJson(value) : value);
			}
		}
		return json;
	}
}

/*
 * Produces one device UUID per process and persists it in a private preferences file, so later
 * launches read it back instead of recomputing it. The first constructor call loads the stored
 * string. If none is stored, it derives a name-based UUID from ANDROID_ID, or a random one when
 * that ID is missing, equals one fixed excluded value, or fails to encode, and then commits it.
 * Later constructions return early, and getDeviceUuid reads the static field that all instances
 * share.
 */
package org.teldanix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * 设备唯一标识：由 ANDROID_ID 生成，取不到时随机生成，并保存下来保持不变
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";
	private static UUID uuid;

	public DeviceUuidFactory(Context context) {
		// Fast path outside the lock: any construction after the UUID is set returns at once.
		if (uuid != null) {
			return;
		}
		synchronized (DeviceUuidFactory.class) {
			SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
			String id = prefs.getString(PREFS_DEVICE_ID, null);
			if (id != null) {
				uuid = UUID.fromString(id);
				return;
			}
			String androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			try {
				// Name-based UUIDs are deterministic, so the same ANDROID_ID yields the same UUID
				// even if the preference file is cleared.
				uuid = androidId != null && !"9774d56d682e549c".equals(androidId)
						? UUID.nameUUIDFromBytes(androidId.getBytes("utf8")) : UUID.randomUUID();
			} catch (Exception e) {
				uuid = UUID.randomUUID();
			}
			// commit writes synchronously, so the id is on disk before the constructor returns.
			prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}

package com.pelrirex.linechat.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Device information sent with chat requests.
 */
public class DeviceUtils {

	/** A random id made on first use and kept in the chat settings, so it stays the same for this install. */
	public static synchronized String getUuid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("th_config", Context.MODE_PRIVATE);
		String uuid = prefs.getString("device_uuid", "");
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString("device_uuid", uuid).commit();
		}
		return uuid;
	}
}

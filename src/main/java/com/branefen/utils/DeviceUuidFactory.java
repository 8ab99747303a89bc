/*
 * Reads the id string from the private prefs file, creating and storing a random one when absent,
 * and parses it back into a UUID.
 */
package com.branefen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A UUID for this install, made once and kept in SharedPreferences.
 */
public class DeviceUuidFactory {
	private static final String PREFS_FILE = "gamesdk_device";
	private static final String PREFS_DEVICE_ID = "device_id";

	public static synchronized UUID getUUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// The method is synchronized and commit writes before returning, so concurrent first
			// calls can't end up with two ids.
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		return UUID.fromString(id);
	}
}

/*
 * Stateless static helpers; no call keeps anything between calls.
 */
package com.branefen.utils;

import android.content.Context;
import android.widget.Toast;

import com.branefen.http.HttpParams;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 工具类
 */
public class Utils {

	public static boolean isEmptyOrNull(String str) {
		return str == null || str.length() == 0;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Masks the middle of a name: 13812345678 gives 138*****678. Names shorter than 7 stay as
	 * they are.
	 */
	public static String disposePhone(String phone) {
		// The length check keeps both substrings in range; at exactly 7 characters, abcdefg gives
		// abc*****efg, so a single middle character becomes five stars.
		if (phone == null || phone.length() < 7) {
			return phone;
		}
		return phone.substring(0, 3) + "*****" + phone.substring(phone.length() - 3);
	}

	/**
	 * The id of a resource of the app's package, found by name and type; 0 when there is none.
	 */
	public static int findResID(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * MD5 (lowercase hex) of the fields as key=value in ascending key order, followed by the app
	 * key.
	 */
	public static String getSign(HttpParams params, String appKey) {
		StringBuilder text = new StringBuilder();
		// The TreeMap copy sorts by key whatever the insertion order, and pairs are joined with no
		// separator: {b=2, a=1} with key K hashes the text a=1b=2K.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			text.append(entry.getKey()).append("=").append(entry.getValue());
		}
		text.append(appKey);
		StringBuilder sign = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
				// Masking with 0xff makes each signed byte 0 to 255, so every byte gives two hex
				// digits, 32 in all.
				sign.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign.toString();
	}

	/**
	 * A file name made from the URL's last part, e.g. https://a/sdk/code gives "code".
	 */
	public static String getImgNameFromUrl(String url) {
		// Everything after the last slash is kept, query included, with each character outside
		// A-Z, a-z and 0-9 turned into an underscore: .../code?t=5 gives code_t_5.
		return url.substring(url.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9]", "_");
	}

	/**
	 * The time now as "yyyy-MM-dd HH:mm:ss", which sorts as text in time order.
	 */
	public static String getNowTimeForStr() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}

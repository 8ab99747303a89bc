/*
 * Static readers for asset text, a Base64 copy of a file, a default-preferences string and a JSON
 * summary of the device. The two file readers share readAll, which drains a stream into memory and
 * then closes it.
 */
package newsdk.base;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformUtil {

	/**
	 * An asset's text, e.g. "platform/game_config.json".
	 */
	public static String readFileWithString(String assetPath, Activity activity) throws IOException {
		return new String(readAll(activity.getAssets().open(assetPath)), "UTF-8");
	}

	public static JSONObject getDeviceInfo(Activity activity) throws JSONException {
		JSONObject info = new JSONObject();
		info.put("Brand", Build.BRAND);
		info.put("Model", Build.MODEL);
		info.put("OsVersion", Build.VERSION.RELEASE);
		// SdkInt goes in as a number, so it serializes without quotes, unlike the other fields.
		info.put("SdkInt", Build.VERSION.SDK_INT);
		info.put("Package", activity.getPackageName());
		return info;
	}

	/**
	 * The string stored under key in the default preferences, "" when none.
	 */
	public static String readSharedPreferences(Activity activity, String key) {
		return PreferenceManager.getDefaultSharedPreferences(activity).getString(key, "");
	}

	/**
	 * The file's bytes in Base64, null when there is no such file.
	 */
	public static String readFileWithEncode(String path, Context context) throws IOException {
		File file = new File(path);
		// isFile is false for a directory as well as a missing path, so both give null rather than
		// an exception.
		if (!file.isFile()) {
			return null;
		}
		return Base64.encodeToString(readAll(new FileInputStream(file)), Base64.NO_WRAP);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int len;
		// read answers -1 only at end of stream, so the loop copies up to 1024 bytes a pass until
		// all content is in memory.
		while ((len = in.read(buff)) != -1) {
			out.write(buff, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}

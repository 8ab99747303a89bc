/*
 * Writes verbose log lines only while logEnable is true, under the tag "BTSDK" unless one is
 * given.
 */
package newsdk.base;

import android.util.Log;

public class LogUnitils {
	public static boolean logEnable = true;

	public static void printLog(String logText) {
		if (logEnable) {
			Log.v("BTSDK", logText);
		}
	}

	public static void printLog(String tag, String logText) {
		if (logEnable) {
			Log.v(tag, logText);
		}
	}
}

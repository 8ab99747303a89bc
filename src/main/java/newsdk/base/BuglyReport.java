/*
 * Sends crash reports to the host named by the "crashHost" config entry, and keeps them under a
 * "bugly" cache folder when the server's status endpoint does not answer code 0. submitBug and
 * checkLogFile start background threads that go through checkServer. When it has no content and
 * gets the go-ahead, loopLogFile sends the pending ".dmp" dumps with their ".logcat" files and
 * then the pending ".log" files. The static bugs map and bugsFile hold the day's per-name counts
 * for isBugNeedSend, kept in a "yyyyMMdd.count" file. Every network call goes through
 * sendDataByPost, and its empty answer is taken as failure.
 */
package newsdk.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.DeviceUuidFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "TrulyRandom", "NewApi" })
public class BuglyReport {

	// Used for storage folders and cast to Activity in checkDump, so it must be an Activity
	// whenever stored dumps are sent.
	Context context;
	private static String tag = "btbugly";
	// Maps the Base64 form of a bug name to its count for today; static, so every instance shares
	// it.
	private static HashMap<String, Integer> bugs = null;
	private static String bugsFile = null;   // the day's count file that bugs was loaded from

	public BuglyReport(Context context) {
		this.context = context;
	}

	// Only the "content" field is used. A missing field gives "" through optString, and that turns
	// the call into a flush of stored files if the server says go.
	void submitBug(final JSONObject bugInfo) {

		// 上报bug的线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				String content = bugInfo.optString("content");
				checkServer(content);
			}
		}).start();
	}

	void saveLog(String filename, String content) {

		// The appended "&cts=" carries the time of storing; writeFile replaces any file of the
		// same name.
		writeFile(content + "&cts=" + System.currentTimeMillis(), filename);

	}

	// mkdir creates only the last folder level; the path is returned even if creating it fails.
	public static String getBuglyDir(Context context) {
		String cachePath = "";
		// External cache is used when media is mounted or storage is built in, and the app has one
		// (it has none while the storage is unmounted or shared); otherwise the internal cache is used.
		if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
				&& context.getExternalCacheDir() != null) {
			cachePath = context.getExternalCacheDir().getAbsolutePath();
		} else {
			cachePath = context.getCacheDir().getAbsolutePath();
		}

		File dump = new File(cachePath + File.separator + "bugly");
		if (!dump.exists()) {
			dump.mkdir();
		}
		return dump.getAbsolutePath();
	}

	// Answers whether the post went through: sendDataByPost answers "" when it failed.
	boolean sendLog(String content) {
		String host = GameConfigObject.getInstance().get("crashHost");
		// The host is used as given, with no slash added, while checkDump puts its own "/" before
		// "index.php?".
		String url_string = host + "index.php?";
		String result = "";
		try {
			result = sendDataByPost(url_string, content);

			Log.d(tag, " result:" + result);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return !"".equals(result);
	}

	// The status endpoint is asked first. Code 0, or a reply with no "code" field since optInt
	// gives 0, means send now. Null or empty content then flushes stored files. Any other code, or
	// a failed request (sendDataByPost answers ""), stores non-empty content as "<millis>.log" for
	// later. A reply that is not JSON throws, and content is neither sent nor stored.
	void checkServer(String content) {
		String host = GameConfigObject.getInstance().get("crashHost");
		String url_string = host + "bugly/status";
		try {
			String result = sendDataByPost(url_string, content);

			Log.d(tag, " result:" + result);
			int code = "".equals(result) ? -1 : new JSONObject(result).optInt("code");
			if (code == 0) {

				if (content == null || "".equals(content)) {
					loopLogFile();
				} else {
					sendLog(content);
				}
			} else if (content != null && !"".equals(content)) {
				long time = System.currentTimeMillis();
				String filename = getBuglyDir(context) + File.separator + time + ".log";
				this.saveLog(filename, content);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	// Any entry in the folder counts, including ".count" and ".sended" files, so checkServer(null)
	// may run with nothing left to send.
	public void checkLogFile() {
		// 上报bug的线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					File buglyDir = new File(getBuglyDir(context));
					File[] files = buglyDir.listFiles();
					if (files.length > 0) {
						checkServer(null);
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}).start();

	}

	// Runs on its own thread. checkDump catches its own exceptions, so checkLog still runs after a
	// failed dump pass.
	private void loopLogFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					checkDump();
					checkLog();
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
		}).start();
	}

	// Each ".log" file is read whole and posted on its own. Files with any other ending are left
	// in place.
	private void checkLog() {

		File buglyDir = new File(getBuglyDir(context));
		File[] files = buglyDir.listFiles();
		for (File f : files) {
			if (f.isDirectory()) {
				continue;
			}
			if (f.getName().endsWith(".log")) {
				String content = readFileByLines(f.getAbsolutePath());
				// The file is deleted once the post went through; else it waits for the next check.
				if (sendLog(content)) {
					f.delete();
				}
			}
		}

	}

	// If context is not an Activity, the cast below throws, and the outer catch drops the whole
	// pass without sending anything.
	public void checkDump() {
		try {
			
			List<String> dumpList = listFileDmp(new File(getBuglyDir(context)));
			if (dumpList.size() > 0) {
				String host = "";
				String gn = "";
				// Missing keys leave host and gn empty, which gives the relative URL
				// "/index.php?".
				if (GameConfigObject.getInstance().isMapKey("crashHost")) {
					host = GameConfigObject.getInstance().get("crashHost");
				}
				if (GameConfigObject.getInstance().isMapKey("gn")) {
					gn = GameConfigObject.getInstance().get("gn");
				}
				String uuid = DeviceUuidFactory.getUUID(context).toString();
				String url = host + "/index.php?";
				HttpParams datas = new HttpParams();

				// Every device info entry, plus the two stored preference values, is copied as a
				// string into datas.
				JSONObject deviceInfo = PlatformUtil.getDeviceInfo((Activity) context);
				deviceInfo.put("Time", PlatformUtil.readSharedPreferences((Activity) context, "bugly_time"));
				deviceInfo.put("MemoryApp", PlatformUtil.readSharedPreferences((Activity) context, "bugly_app_memory"));

				Iterator<String> nameItr = deviceInfo.keys();

				while (nameItr.hasNext()) {
					String name = nameItr.next();
					datas.put(name, deviceInfo.optString(name));
					LogUnitils.printLog(tag + name + ":" + deviceInfo.optString(name));
				}

				datas.put("env", "cpp");
				datas.put("os", "android");
				datas.put("gn", gn);
				datas.put("uuid", uuid);
				datas.put("isReissue", "1");
				// One post per dump. datas is reused, so each pass overwrites the previous dump's
				// keys.
				for (int i = 0; i < dumpList.size(); i++) {
					String dumpfile = dumpList.get(i);
					// The logcat file name is built from the dump name, e.g. ".../a.dmp" becomes
					// ".../a.logcat".
					String logName = dumpfile.substring(0, dumpfile.lastIndexOf("."));
					logName = logName + ".logcat";
					String dumpData = PlatformUtil.readFileWithEncode(dumpfile, context);
					datas.put("dumpfile", dumpfile);
					datas.put("minidump", dumpData);

					Log.d(tag, "send dumpfile=" + dumpfile);
					Log.d(tag, "send logcat=" + logName);
					String logcatData = PlatformUtil.readFileWithEncode(logName, context);
					if (logcatData != null) {
						datas.put("devicelog", logcatData);
					} else {
						datas.remove("devicelog");   // not the previous dump's
					}

					// The body joins every entry as "&key=value" in keySet order, so it starts
					// with "&".
					String data = "";
					for (String key : datas.keySet()) {
						data = data + "&" + key + "=" + datas.get(key);
						System.out.println("key=" + key);
					}

					if ("".equals(sendDataByPost(url, data))) {
						continue;   // not sent: the dump stays for the next check
					}
					File rf = new File(dumpfile);
					// The ".sended" suffix drops the file out of listFileDmp's ".dmp" filter, so
					// it is not picked up again.
					rf.renameTo(new File(dumpfile + ".sended"));

					File lf = new File(logName);
					// A missing logcat file makes renameTo return false, which does no harm.
					lf.renameTo(new File(logName + ".sended"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Overwrites the file with the content's bytes in the platform default charset. Errors are
	// printed, not thrown.
	public static void writeFile(String content, String filename) {

		File file;
		BufferedOutputStream out = null;

		byte[] b = content.getBytes();
		try {
			file = new File(filename);
			out = new BufferedOutputStream(new FileOutputStream(file));
			out.write(b);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	// Reads the whole file into one string with a single read sized by available(). A file that
	// cannot be opened gives "".
	public static String readFileByLines(String fileName) {
		String res = "";
		InputStream fin = null;
		try {
			fin = new FileInputStream(fileName);
		} catch (Exception e) {
		}
		try {
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = new String(buffer);
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	// Collects absolute paths of direct children ending in ".dmp". A null or unlistable folder
	// gives an empty list.
	public static List<String> listFileDmp(File file) {
		List<String> file_txt_path = new ArrayList<String>();
		if (file != null) {

			try {
				File[] files = file.listFiles();
				for (File f : files) {
					if (f.isDirectory()) {
						continue;
					}
					if (f.getName().endsWith(".dmp")) {
						file_txt_path.add(f.getAbsolutePath());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file_txt_path;
	}

	// Returns whatever httpPost answers, or "" if it throws.
	public static String sendDataByPost(String url_string, String datas) {
		Log.d(tag, "url+" + url_string);

		String result = "";
		try {

			HttpClient client = HttpClient.defaultClient();
			result = client.httpPost(url_string, datas);
			Log.d(tag, "track result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// The name uses the local date, so a new day points to a new, not yet existing file, and
	// counting starts again from zero.
	public static String getBugConf(Context context) {

		SimpleDateFormat dateFormate = new SimpleDateFormat("yyyyMMdd");
		String date = dateFormate.format(new Date());
		String filename = getBuglyDir(context) + File.separator + date + ".count";
		return filename;
	}

	// The name is stored as NO_WRAP Base64, which holds no ":" or newline, so any bug name fits
	// the "key:count" line format. Counts 0 through 5 pass, so each name is sent six times a day.
	// The sixth pass stores 6, and later calls return false without writing.
	public static boolean isBugNeedSend(Context context, String bugName) {
		boolean result = false;
		String key = Base64.encodeToString(bugName.getBytes(), Base64.NO_WRAP);
		int count = 0;
		// Loaded from the day's file on the first call of each day; later calls that day use the
		// static map.
		String filename = getBugConf(context);
		if (BuglyReport.bugs == null || !filename.equals(bugsFile)) {

			BuglyReport.bugs = readBugStatFile(context);
			bugsFile = filename;
		}
		if (BuglyReport.bugs.get(key) != null) {
			count = BuglyReport.bugs.get(key);
		}
		if (count <= 5) {
			result = true;
			BuglyReport.bugs.put(key, count + 1);
			saveBugCount(context);

		}

		return result;
	}

	// Rewrites the whole file from the map on every call (append false).
	private static void saveBugCount(Context context) {

		String filename = getBugConf(context);
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(filename, false));

			Iterator<String> it = bugs.keySet().iterator();
			while (it.hasNext()) {
				String bugName = it.next();
				int count = bugs.get(bugName);
				writer.write(bugName + ":" + count + "\n");
			}

			writer.flush();
			writer.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// A missing file throws inside the try and yields an empty map, which is how each new day
	// starts. A malformed line ends the reading there and keeps the lines before it.
	private static HashMap<String, Integer> readBugStatFile(Context context) {
		HashMap<String, Integer> bugs = new HashMap<String, Integer>();
		String key = "";
		String filename = getBugConf(context);

		Scanner reader = null;
		try {
			reader = new Scanner(new File(filename));

			while (reader.hasNextLine()) {
				String[] parts = reader.nextLine().split(":");
				key = parts[0];
				Integer count = Integer.parseInt(parts[1]);
				bugs.put(key, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				reader.close();
			}
		}

		return bugs;
	}
}

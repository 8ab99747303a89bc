/*
 * Tests BuglyReport against a mock server set as crashHost. Each upload is preceded by a status
 * probe, and the probe's answer decides between sending the report now and storing it as a
 * numbered .log file. A second test plants stored logs and a dump with its logcat, then checks
 * that checkLogFile sends them and deletes or renames the files. A third test checks the per-name
 * send limit kept in the bug config file. The volatile fields let each test steer the dispatcher,
 * which runs on the server's thread.
 */
package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuglyReportTest {
	private MockWebServer server;
	/**
	 * Returned only to paths ending in status: 0 lets the report through, and 1 makes it stored.
	 */
	private volatile int statusCode;
	/**
	 * When set, every request is cut off after it is read.
	 */
	private volatile boolean down;

	@Before
	public void startServer() throws Exception {
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				if (down) {
					return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
				}
				// Paths other than the status probe always get code 0.
				return new MockResponse().setBody("{\"code\":" + (request.getPath().endsWith("status") ? statusCode : 0) + "}");
			}
		});
		server.start();
		// Written straight into the shared config map so BuglyReport sends to this server; gn
		// later shows up in dump uploads.
		GameConfigObject.getInstance().proMap.put("crashHost", server.url("/").toString());
		GameConfigObject.getInstance().proMap.put("gn", "demo");
	}

	@After
	public void stopServer() throws Exception {
		server.shutdown();
	}

	/**
	 * Polls every 50 ms, up to 100 times or about 5 s, for the file to appear or vanish, then
	 * asserts with the file's name as the message.
	 */
	private static void waitFor(File file, boolean exists) throws InterruptedException {
		for (int i = 0; i < 100 && file.exists() != exists; i++) {
			Thread.sleep(50);
		}
		assertEquals(file.getName(), exists, file.exists());
	}

	@Test
	public void bugIsSentWhenTheServerIsFreeAndStoredWhenNot() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The report is handled in the background, so the test waits on takeRequest: first the
		// status probe, then the content posted as the body.
		new BuglyReport(context).submitBug(new JSONObject().put("content", "msg=boom"));
		RecordedRequest status = server.takeRequest(5, TimeUnit.SECONDS);
		assertEquals("/bugly/status", status.getPath());
		RecordedRequest report = server.takeRequest(5, TimeUnit.SECONDS);
		assertEquals("/index.php?", report.getPath());
		// A report sent at once carries its content unchanged.
		assertEquals("msg=boom", report.getBody().readUtf8());

		// With status 1, nothing follows the probe; the report is written to the bug directory
		// with &cts= and a value appended.
		statusCode = 1;
		new BuglyReport(context).submitBug(new JSONObject().put("content", "msg=later"));
		assertEquals("/bugly/status", server.takeRequest(5, TimeUnit.SECONDS).getPath());
		File dir = new File(BuglyReport.getBuglyDir(context));
		for (int i = 0; i < 100 && dir.listFiles().length == 0; i++) {
			Thread.sleep(50);
		}
		File[] stored = dir.listFiles();
		assertEquals(1, stored.length);
		assertTrue(stored[0].getName().matches("\\d+\\.log"));
		assertTrue(BuglyReport.readFileByLines(stored[0].getPath()).startsWith("msg=later&cts="));

		down = true;   // the status request fails: the report is stored too
		new BuglyReport(context).submitBug(new JSONObject().put("content", "msg=offline"));
		// Waits for a second file to join the first; the files are read together because listFiles
		// returns them in no fixed order.
		for (int i = 0; i < 100 && dir.listFiles().length == 1; i++) {
			Thread.sleep(50);
		}
		String texts = "";
		for (File file : dir.listFiles()) {
			texts += BuglyReport.readFileByLines(file.getPath()) + "\n";
		}
		assertTrue(texts, texts.contains("msg=offline&cts="));
	}

	@Test
	public void storedLogsAndDumpsAreSentOnTheNextCheck() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// This preference value is what appears as Time in the dump upload below.
		PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("bugly_time", "1234").commit();
		String dir = BuglyReport.getBuglyDir(activity);
		// A plain log, plus a dump and a logcat that share the base name 2; the dump and logcat
		// are sent together in one request.
		BuglyReport.writeFile("msg=old", dir + "/1.log");
		BuglyReport.writeFile("DUMP", dir + "/2.dmp");
		BuglyReport.writeFile("LOGCAT", dir + "/2.logcat");

		new BuglyReport(activity).checkLogFile();
		assertEquals("", server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());   // the status probe
		// The dump goes before the stored log, and both dump files are Base64 with NO_WRAP, so
		// each sits on one line of the form.
		String dump = server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8();
		assertTrue(dump, dump.contains("&minidump=" + Base64.encodeToString("DUMP".getBytes(), Base64.NO_WRAP)));
		assertTrue(dump, dump.contains("&devicelog=" + Base64.encodeToString("LOGCAT".getBytes(), Base64.NO_WRAP)));
		assertTrue(dump, dump.contains("&Time=1234"));
		assertTrue(dump, dump.contains("&gn=demo"));
		assertTrue(dump, dump.contains("&Model="));
		assertEquals("msg=old", server.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());

		// A sent .log file is deleted, while the dump pair is renamed with a .sended suffix.
		waitFor(new File(dir, "1.log"), false);
		waitFor(new File(dir, "2.dmp.sended"), true);
		waitFor(new File(dir, "2.logcat.sended"), true);
		assertFalse(new File(dir, "2.dmp").exists());
	}

	@Test
	public void aBugIsSentSixTimesADay() {
		Context context = RuntimeEnvironment.getApplication();
		// A unique name keeps counts from earlier runs out of the check: six calls pass and the
		// seventh is refused.
		String name = "crash-" + System.nanoTime();
		for (int i = 0; i < 6; i++) {
			assertTrue(BuglyReport.isBugNeedSend(context, name));
		}
		assertFalse(BuglyReport.isBugNeedSend(context, name));
		// The config file keys each name by its Base64 form, followed by a colon, the count and a
		// newline.
		String key = Base64.encodeToString(name.getBytes(), Base64.NO_WRAP);
		assertTrue(BuglyReport.readFileByLines(BuglyReport.getBugConf(context)).contains(key + ":6\n"));
	}
}

/*
 * Each test gets its own MockWebServer. Its dispatcher answers the time path with a clock five
 * seconds behind, records every other non-login path, and serves login requests from per-action
 * reply queues filled by reply(). Before each test the static Urls fields are pointed at that
 * server, a fresh database and host activity are built, and GamePlatform is initialised. Tests
 * then walk the screens with openLogin, open and back, check each login call in the order it was
 * sent with request, and use waitFor to pump the main looper while replies from background threads
 * arrive.
 */
package com.branefen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.branefen.callback.LoginCallBack;
import com.branefen.db.DBOpenHelper;
import com.branefen.db.DBOpenHelperTest;
import com.branefen.utils.Urls;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The screens against a mock sign-in service: replies are scripted per action, login requests are
 * taken in order, and the screens are walked as the player would, from GamePlatform.login.
 */
public abstract class ScreenTestBase {
	protected MockWebServer server;
	protected DBOpenHelper db;
	protected MainActivity host;
	/**
	 * Stays 99 until the callback passed in openLogin runs, so a test can tell whether login has
	 * reported at all.
	 */
	protected int status = 99;
	/**
	 * The obj argument last given to the login callback.
	 */
	protected String token;
	/**
	 * Filled on the server's thread and drained by request(); a blocking queue lets the test wait
	 * for a login that is still in flight.
	 */
	protected final LinkedBlockingQueue<RecordedRequest> logins = new LinkedBlockingQueue<>();
	/**
	 * Paths of requests that are neither login nor time, such as pages a screen opens.
	 */
	protected final LinkedBlockingQueue<String> others = new LinkedBlockingQueue<>();
	/**
	 * For each login action, the bodies still to be served, in the order they were queued; reply()
	 * runs on the test thread and dispatch on the server's, so both lock this map.
	 */
	private final Map<String, Queue<String>> replies = new HashMap<>();
	/**
	 * The intent each screen from open() was started with, which back() hands to the parent as the
	 * original request.
	 */
	private final Map<Activity, Intent> requests = new HashMap<>();
	/**
	 * Which screen started each child, so back() knows where to deliver the result.
	 */
	private final Map<Activity, Activity> parents = new HashMap<>();

	@Before
	public void startService() throws Exception {
		server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				String path = request.getRequestUrl().encodedPath();
				if (path.equals("/sdk/time")) {
					// Answers with the current Unix seconds minus 5, computed at each call; for
					// example, 10000 ms gives a time of 5.
					return new MockResponse().setBody("{\"time\":" + (System.currentTimeMillis() / 1000 - 5) + "}");
				}
				if (!path.equals("/sdk/login")) {
					others.add(path);
					return new MockResponse().setBody("<html>" + path + "</html>");
				}
				logins.add(request);
				synchronized (replies) {
					// The action is read from the query string or, for a POST, from the form body;
					// when an action has nothing queued, or nothing left, the reply is an errornu
					// 1 body instead of a block.
					Queue<String> queue = replies.get(fields(request).queryParameter("action"));
					return new MockResponse().setBody(queue == null || queue.isEmpty()
							? "{\"errornu\":1,\"errordesc\":\"unexpected\"}" : queue.remove());
				}
			}
		});
		server.start();
		// The static URL fields are overwritten in every test so the code under test talks to this
		// run's server port.
		Urls.sdkLogin = server.url("/sdk/login").toString();
		Urls.getTime = server.url("/sdk/time").toString();
		Urls.getCode = server.url("/sdk/code").toString();
		Urls.nocode = server.url("/sdk/nocode").toString();
		db = DBOpenHelperTest.freshDb();
		host = Robolectric.buildActivity(MainActivity.class).setup().get();
		GamePlatform.getInstance().initSDK(host.getApplicationContext(), GamePlatformTest.devInfo());
	}

	@After
	public void stopService() throws Exception {
		// Frees the port and stops the dispatcher thread after each test.
		server.shutdown();
	}

	/**
	 * Appends one JSON body for the action; several calls for the same action are served first in,
	 * first out, one per login request.
	 */
	protected void reply(String action, String json) {
		synchronized (replies) {
			if (!replies.containsKey(action)) {
				replies.put(action, new LinkedList<String>());
			}
			replies.get(action).add(json);
		}
	}

	/** A request's fields as one URL: a form body is read as the query it would be. */
	private static HttpUrl fields(RecordedRequest request) {
		HttpUrl url = request.getRequestUrl();
		// clone() reads a copy of the buffered body, so the recorded body can be read again later;
		// a body of a=1&b=2 becomes the query a=1&b=2, so queryParameter works the same for GET
		// and POST.
		return request.getMethod().equals("POST") ? url.newBuilder().encodedQuery(request.getBody().clone().readUtf8()).build() : url;
	}

	/** The next login request, which must be this action; a password never goes in its URL. */
	protected HttpUrl request(String action) throws InterruptedException {
		// Takes logins strictly in arrival order and waits up to 5 s; requests for other actions
		// are not skipped, so a test must consume each one in turn.
		RecordedRequest request = logins.poll(5, TimeUnit.SECONDS);
		// Only the raw URL is checked here, so a password may still travel in a POST body.
		assertNull(request.getRequestUrl().queryParameter("password"));
		HttpUrl url = fields(request);
		assertEquals(action, url.queryParameter("action"));
		return url;
	}

	/**
	 * Polls every 10 ms for up to 5 s, draining the main looper each time so callbacks posted from
	 * background threads run; it fails with the message timed out once the deadline passes.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	protected SDKMainActivity openLogin() {
		GamePlatform.getInstance().login(host, new LoginCallBack() {
			@Override
			public void callback(int status, String msg, String obj) {
				ScreenTestBase.this.status = status;
				token = obj;
			}
		});
		// login() leaves its intent on the host's shadow, and the SDK screen is built from that
		// intent so it receives the same extras.
		return Robolectric.buildActivity(SDKMainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
	}

	/** Waits until parent has started cls for a result, and opens it. */
	protected <T extends Activity> T open(final Activity parent, Class<T> cls) throws InterruptedException {
		final ShadowActivity shadow = shadowOf(parent);
		waitFor(() -> {
			// plain startActivity calls are recorded too, with request code -1
			while (shadow.peekNextStartedActivityForResult() != null
					&& shadow.peekNextStartedActivityForResult().requestCode < 0) {
				shadow.getNextStartedActivityForResult();
			}
			return shadow.peekNextStartedActivityForResult() != null;
		});
		// Popping the intent means the next open() on the same parent sees the launch after this
		// one.
		Intent intent = shadow.getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T child = Robolectric.buildActivity(cls, intent).setup().get();
		requests.put(child, intent);
		parents.put(child, parent);
		return child;
	}

	/** Hands a finished screen's result to the screen that opened it. */
	protected void back(Activity child) {
		// The child must already have called finish(); its result code and data then reach the
		// parent's onActivityResult together with the intent that opened it.
		assertTrue(child.isFinishing());
		shadowOf(parents.get(child)).receiveResult(requests.get(child), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	protected static void click(Activity activity, String id) {
		// Looks the view up by name through BaseActivity; performClick returns false when no click
		// listener is set, and the id is used as the failure message.
		assertTrue(id, ((BaseActivity) activity).findViewById(id).performClick());
	}

	protected static void type(Activity activity, String id, String text) {
		((TextView) ((BaseActivity) activity).findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, String id) {
		return ((TextView) ((BaseActivity) activity).findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity activity, String id) {
		return ((BaseActivity) activity).findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * fields must begin with a comma; for example, ,"uid":1 gives
	 * {"errornu":0,"errordesc":"ok","uid":1}, and an empty string gives just the two status
	 * fields.
	 */
	protected static String ok(String fields) {
		return "{\"errornu\":0,\"errordesc\":\"ok\"" + fields + "}";
	}
}

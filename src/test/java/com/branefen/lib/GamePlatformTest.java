/*
 * Robolectric tests of GamePlatform set-up and logout. The first serves a time 100 seconds behind
 * the local clock from a MockWebServer and polls getServerTime until the offset shows; the second
 * checks that logout clears the default account and token, keeps the stored row and calls back
 * before returning.
 */
package com.branefen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.branefen.bean.DevInfo;
import com.branefen.callback.LogoutCallBack;
import com.branefen.db.DBOpenHelper;
import com.branefen.db.DBOpenHelperTest;
import com.branefen.utils.Urls;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamePlatformTest {

	static DevInfo devInfo() {
		DevInfo info = new DevInfo();
		info.setAppId("1001");
		info.setAppKey("KEY");
		info.setHid("1");
		info.setPl("test");
		return info;
	}

	@Test
	public void serverTimeIsLocalTimeLessTheServersOffset() throws Exception {
		MockWebServer server = new MockWebServer();
		server.setDispatcher(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				// The body gives whole seconds, 100 under the clock: a local time of 1000 s
				// answers {"time":900}.
				return new MockResponse().setBody("{\"time\":" + (System.currentTimeMillis() / 1000 - 100) + "}");
			}
		});
		server.start();
		Urls.getTime = server.url("/sdk/time").toString();
		GamePlatform platform = new GamePlatform();
		platform.initSDK(RuntimeEnvironment.getApplication(), devInfo());
		assertEquals("1001", platform.getAppId());
		assertEquals("KEY", platform.getAppKey());
		assertEquals("1", platform.getHid());
		assertEquals("test", platform.getPl());
		assertEquals("/sdk/time", server.takeRequest().getPath());

		long deadline = System.currentTimeMillis() + 5000;
		long offset = 0;
		// The reply may be handled after initSDK returns, so the loop polls every 50 ms for up to
		// 5 s until the offset reaches 90; the final range allows a second either way for the
		// clock ticking in between.
		while (offset < 90 && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
			offset = System.currentTimeMillis() / 1000 - Long.parseLong(platform.getServerTime());
		}
		assertTrue("offset " + offset, offset >= 99 && offset <= 101);
		server.shutdown();
	}

	@Test
	public void logoutClearsTheDefaultAccountAndCallsBack() {
		DBOpenHelper db = DBOpenHelperTest.freshDb();
		db.insertUser(DBOpenHelperTest.user("13800000001", "c1", "2026-01-02 10:00:00"));
		GamePlatform.getInstance().initSDK(RuntimeEnvironment.getApplication(), devInfo());
		// A one-element array lets the anonymous callback set a flag the test reads; it is checked
		// right after logout, so the callback has to run before logout returns.
		final boolean[] called = { false };
		GamePlatform.getInstance().logout(RuntimeEnvironment.getApplication(), new LogoutCallBack() {
			@Override
			public void callback() {
				called[0] = true;
			}
		});
		assertNull(db.selectDefaultUser());
		assertNull(GamePlatform.getInstance().getToken());
		assertTrue(called[0]);
		assertEquals(1, db.selectUserCount());
	}
}

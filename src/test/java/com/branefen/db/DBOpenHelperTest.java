/*
 * Robolectric tests of the account store. freshDb clears the helper's static instance by
 * reflection and gets a new one for the test application; user builds an account whose token is t-
 * plus its cookie.
 */
package com.branefen.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.branefen.bean.UserInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBOpenHelperTest {

	/** The helper is a process-wide singleton: each test opens its own app's database. */
	public static DBOpenHelper freshDb() {
		try {
			// The name instance must match the helper's static field; if it is renamed, every test
			// using freshDb fails with an AssertionError.
			java.lang.reflect.Field instance = DBOpenHelper.class.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return DBOpenHelper.getInstace(org.robolectric.RuntimeEnvironment.getApplication());
	}

	public static UserInfo user(String name, String cookie, String lastTime) {
		UserInfo user = new UserInfo(name);
		user.setCookie(cookie);
		user.setToken("t-" + cookie);
		user.setLastTime(lastTime);
		return user;
	}

	@Test
	public void accountsKeepOneDefaultAndSortByLastLogin() {
		DBOpenHelper db = freshDb();
		db.insertUser(user("13800000001", "c1", "2026-01-02 10:00:00"));
		db.insertUser(user("13800000002", "c2", "2026-01-10 09:00:00"));
		db.insertUser(user("13800000003", "c3", "2026-01-03 08:00:00"));
		db.insertUser(user("13800000001", "c1b", "2026-01-11 08:00:00"));   // update, not a new row

		// Four inserts with one name repeated give three rows; the repeat replaced the cookie and
		// made that account the default, and the account inserted before it is no longer default.
		assertEquals(3, db.selectUserCount());
		assertEquals("c1b", db.selectUser("13800000001").getCookie());
		assertEquals(1, db.selectUser("13800000001").getDefaultLogin());
		assertEquals(0, db.selectUser("13800000003").getDefaultLogin());
		assertEquals("13800000001", db.selectDefaultUser().getUserName());
		assertEquals("138*****001", db.selectDefaultUser().getCrypticUserName());

		// The list is ordered by last login, newest first, not by insert order; the updated
		// account's time is the latest.
		List<UserInfo> users = db.selectUser();
		assertEquals("13800000001", users.get(0).getUserName());
		assertEquals("13800000002", users.get(1).getUserName());
		assertEquals("13800000003", users.get(2).getUserName());
		assertEquals("13800000001", db.selectFirstUser().getUserName());

		db.cancelDefaultUser();
		assertNull(db.selectDefaultUser());
		db.deleteUser("13800000001");
		assertNull(db.selectUser("13800000001"));
		assertEquals("13800000002", db.selectFirstUser().getUserName());
		assertEquals(2, db.selectUserCount());
	}
}

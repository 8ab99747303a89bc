/*
 * Drives the login screens end to end with the helpers of ScreenTestBase. Each test sets a canned
 * reply for an action before the tap that sends it, fetches the sent request by action name to
 * check its fields, and opens each following screen from the Activity that started it. Flows
 * covered are SMS login with password setup, password login, cookie login of a stored default,
 * picking and deleting stored accounts, picture codes, closed sign-up and the help page.
 */
package com.branefen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ListView;

import com.branefen.bean.UserInfo;
import com.branefen.db.DBOpenHelperTest;
import com.branefen.http.HttpParams;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest extends ScreenTestBase {

	private static final String PHONE = "13812345678";
	/**
	 * A success reply carrying token T1 and cookie C1, the values assertLoggedIn looks for.
	 */
	private static final String LOGGED_IN = ok(",\"token\":\"T1\",\"cookie\":\"C1\"");
	/**
	 * A reply with error 1 and code 1; every login action answers it by opening the picture-code
	 * screen, as aPictureCodeIsAskedForAndSentAgain checks.
	 */
	private static final String NEEDS_CODE = "{\"errornu\":1,\"errordesc\":\"请输入图形码\",\"code\":1}";

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The stored account becomes the default, with cookie C0, which cookie logins are expected to
	 * send.
	 */
	private void storeDefault(String name) {
		db.insertUser(DBOpenHelperTest.user(name, "C0", "2026-01-01 10:00:00"));
	}

	/**
	 * Intents for other screens are consumed on the way and can't be found again; if none matches,
	 * getNextStartedActivity returns null and the loop stops with a NullPointerException.
	 */
	private Intent started(Activity from, Class<?> cls) {
		Intent intent;
		do {
			intent = shadowOf(from).getNextStartedActivity();
		} while (!cls.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	private void assertLoggedIn(SDKMainActivity main, String name) {
		assertTrue(main.isFinishing());
		assertEquals(0, status);
		assertEquals("T1", token);
		UserInfo stored = db.selectDefaultUser();
		assertEquals(name, stored.getUserName());
		assertEquals("C1", stored.getCookie());
		assertNotNull(stored.getLastTime());
		// Half a second of main-looper time runs first so any posted or delayed start of the
		// welcome screen has happened before its intent is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Activity welcome = Robolectric.buildActivity(LoginSuccessActivity.class, started(main, LoginSuccessActivity.class))
				.setup().get();
		assertEquals(Utils.disposePhone(name), text(welcome, "gamesdk_loginsuccess_username"));
	}

	private PhoneCodeActivity toCodeScreen(SDKMainActivity main) throws InterruptedException {
		reply("sendsmscode", ok(""));
		type(main, "gamesdk_login_phone", PHONE);
		click(main, "gamesdk_login");
		return open(main, PhoneCodeActivity.class);
	}

	@Test
	public void closeCancelsTheLogin() {
		SDKMainActivity main = openLogin();
		click(main, "gamesdk_close");
		assertTrue(main.isFinishing());
		assertEquals(-2, status);
	}

	@Test
	public void smsLoginSetsThePasswordThenStoresTheAccount() throws Exception {
		SDKMainActivity main = openLogin();
		// An empty field and an 11-digit number starting with 2 are each refused with a toast, and
		// no login is reported for either.
		click(main, "gamesdk_login");
		assertEquals("请输入手机号", toast());
		type(main, "gamesdk_login_phone", "23812345678");
		click(main, "gamesdk_login");
		assertEquals("手机号格式错误", toast());
		assertTrue(logins.isEmpty());

		reply("sendsmscode", ok(""));
		type(main, "gamesdk_login_phone", PHONE);
		click(main, "gamesdk_login");
		HttpUrl send = request("sendsmscode");
		assertEquals(PHONE, send.queryParameter("mobile"));
		// The sign is recomputed from every other query field with the test key, so any field
		// added, dropped or changed on one side breaks the match; the keySet check also pins the
		// order of the fields in the query.
		HttpParams fields = new HttpParams();
		for (String name : send.queryParameterNames()) {
			if (!name.equals("sign")) {
				fields.put(name, send.queryParameter(name));
			}
		}
		assertEquals("[action, mobile, hid, pl, deviceid, time, appid, os]", fields.keySet().toString());
		assertEquals(Utils.getSign(fields, "KEY"), send.queryParameter("sign"));

		PhoneCodeActivity code = open(main, PhoneCodeActivity.class);
		assertEquals("138*****678", text(code, "gamesdk_send_phone"));
		// The resend button counts down from 60s and offers to resend once 60 seconds of
		// main-looper time have run.
		assertEquals("60s", text(code, "gamesdk_resend"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新发送", text(code, "gamesdk_resend"));

		// This reply includes init 1, and the next screen expected is the password setup.
		reply("smslogin", ok(",\"token\":\"T1\",\"cookie\":\"C1\",\"init\":1"));
		// Typing the fourth digit is enough to send smslogin with the digits joined as 1234; no
		// tap is made.
		for (int i = 1; i <= 4; i++) {
			type(code, "gamesdk_edt_code" + i, String.valueOf(i));
		}
		HttpUrl sms = request("smslogin");
		assertEquals(PHONE, sms.queryParameter("mobile"));
		assertEquals("1234", sms.queryParameter("smscode"));

		SettingPasswordActivity password = open(code, SettingPasswordActivity.class);
		// A password under 6 characters and two that differ are each refused with a toast, with no
		// login reported yet.
		type(password, "gamesdk_password", "12345");
		click(password, "gamesdk_login");
		assertEquals("请输入6-14位账号密码", toast());
		type(password, "gamesdk_password", "secret1");
		type(password, "gamesdk_password2", "secret2");
		click(password, "gamesdk_login");
		assertEquals("两次输入的密码不一致", toast());
		assertTrue(logins.isEmpty());
		reply("inituser", ok(""));
		type(password, "gamesdk_password2", "secret1");
		click(password, "gamesdk_login");
		HttpUrl init = request("inituser");
		assertEquals(PHONE, init.queryParameter("username"));
		assertEquals("secret1", init.queryParameter("password"));

		waitFor(password::isFinishing);
		back(password);
		back(code);
		assertLoggedIn(main, PHONE);
	}

	@Test
	public void passwordLoginSendsTheStoredNameBehindTheMaskedOne() throws Exception {
		storeDefault(PHONE);
		// With a stored default, opening the login tries cookielogin first; error 5, unlike
		// expiry, just leaves the form showing the stored name masked.
		reply("cookielogin", "{\"errornu\":5,\"errordesc\":\"稍后再试\"}");
		SDKMainActivity main = openLogin();
		request("cookielogin");
		waitFor(() -> shown(main, "gamesdk_rootview"));
		assertEquals("138*****678", text(main, "gamesdk_login_phone"));

		click(main, "gamesdk_use_password");
		PasswordLoginActivity login = open(main, PasswordLoginActivity.class);
		assertEquals("138*****678", text(login, "gamesdk_login_phone"));
		// Five characters are refused with a toast before any passlogin is sent.
		type(login, "gamesdk_login_password", "12345");
		click(login, "gamesdk_login");
		assertEquals("请输入6-14位密码", toast());
		reply("passlogin", LOGGED_IN);
		type(login, "gamesdk_login_password", "secret1");
		click(login, "gamesdk_login");
		HttpUrl pass = request("passlogin");
		// The field shows the masked name, yet passlogin must carry the full stored one; sending
		// the visible text would fail here.
		assertEquals(PHONE, pass.queryParameter("username"));
		assertEquals("secret1", pass.queryParameter("password"));
		waitFor(login::isFinishing);
		back(login);
		assertLoggedIn(main, PHONE);
	}

	@Test
	public void passwordLoginFromTheCodeScreen() throws Exception {
		SDKMainActivity main = openLogin();
		PhoneCodeActivity code = toCodeScreen(main);
		// The number typed on main is carried through the code screen to the password screen,
		// shown masked and sent in full.
		click(code, "gamesdk_use_password");
		PasswordLoginActivity login = open(code, PasswordLoginActivity.class);
		assertEquals("138*****678", text(login, "gamesdk_login_phone"));
		reply("passlogin", LOGGED_IN);
		type(login, "gamesdk_login_password", "secret1");
		click(login, "gamesdk_login");
		request("sendsmscode");
		assertEquals(PHONE, request("passlogin").queryParameter("username"));
		waitFor(login::isFinishing);
		back(login);
		back(code);
		assertLoggedIn(main, PHONE);
	}

	@Test
	public void aDefaultAccountLogsInByCookieAndAnExpiredOneLogsInAgain() throws Exception {
		storeDefault(PHONE);
		reply("cookielogin", LOGGED_IN);
		SDKMainActivity main = openLogin();
		// While cookielogin with the stored name and cookie C0 is under way, the login form stays
		// hidden.
		assertFalse(shown(main, "gamesdk_rootview"));
		HttpUrl cookie = request("cookielogin");
		assertEquals(PHONE, cookie.queryParameter("username"));
		assertEquals("C0", cookie.queryParameter("cookie"));
		waitFor(main::isFinishing);
		assertLoggedIn(main, PHONE);

		// Error 1061 counts as an expired login: a dialog with only a positive button, and after
		// it is tapped the form shows.
		reply("cookielogin", "{\"errornu\":1061,\"errordesc\":\"expired\"}");
		SDKMainActivity again = openLogin();
		DialogActivity dialog = open(again, DialogActivity.class);
		assertEquals("账号登录状态已失效，请重新登录", text(dialog, "gamesdk_dialog_text"));
		assertFalse(shown(dialog, "gamesdk_dialog_negative"));
		assertFalse(shown(again, "gamesdk_rootview"));
		assertEquals("重新登录", text(dialog, "gamesdk_dialog_positive"));
		click(dialog, "gamesdk_dialog_positive");
		back(dialog);
		assertTrue(shown(again, "gamesdk_rootview"));
	}

	@Test
	public void storedAccountsArePickedDeletedAndLoggedInWithOneTap() throws Exception {
		db.insertUser(DBOpenHelperTest.user("13800000002", "C2", "2026-01-01 10:00:00"));
		db.insertUser(DBOpenHelperTest.user(PHONE, "C0", "2026-01-02 10:00:00"));
		// With stored accounts but no default, the account-state screen opens instead of the form,
		// showing the account with the latest login, masked, and its last login time.
		db.cancelDefaultUser();
		SDKMainActivity main = openLogin();
		assertFalse(shown(main, "gamesdk_rootview"));
		LoginStateActivity state = open(main, LoginStateActivity.class);
		assertEquals("138*****678", text(state, "gamesdk_select_username"));
		assertEquals("2026-01-02 10:00:00", text(state, "gamesdk_last_login"));

		click(state, "gamesdk_state_unfold");
		UserListActivity list = open(state, UserListActivity.class);
		ListView rows = (ListView) list.findViewById("gamesdk_user_list");
		// populateItems makes the ListView build its rows so getChildAt works without a layout
		// pass.
		shadowOf(rows).populateItems();
		assertEquals(2, rows.getChildCount());
		// Row 1 is the older account; its delete control carries that user as its tag, which is
		// how the confirm screen gets the number it shows masked.
		assertTrue(rows.getChildAt(1).findViewById(Utils.findResID(list, "gamesdk_item_delete", "id")).performClick());
		DeteleUserActivity delete = open(list, DeteleUserActivity.class);
		assertEquals("138*****002", text(delete, "gamesdk_delete_phone"));
		click(delete, "gamesdk_delete_sure");
		back(delete);
		// Once the confirm screen closes, the account is gone from both the adapter and storage.
		assertEquals(1, rows.getAdapter().getCount());
		assertNull(db.selectUser("13800000002"));

		shadowOf(rows).performItemClick(0);
		back(list);
		assertEquals("138*****678", text(state, "gamesdk_select_username"));
		reply("cookielogin", LOGGED_IN);
		click(state, "gamesdk_login");
		assertEquals("C0", request("cookielogin").queryParameter("cookie"));
		waitFor(state::isFinishing);
		back(state);
		assertLoggedIn(main, PHONE);
	}

	@Test
	public void reloginAndDeletingTheLastAccountGoToTheMainScreen() throws Exception {
		db.insertUser(DBOpenHelperTest.user(PHONE, "C0", "2026-01-02 10:00:00"));
		db.cancelDefaultUser();
		SDKMainActivity main = openLogin();
		LoginStateActivity state = open(main, LoginStateActivity.class);
		// Relogin returns to the form with the stored number filled in masked, and the tap sends
		// sendsmscode to the full number.
		click(state, "gamesdk_relogin");
		back(state);
		assertTrue(shown(main, "gamesdk_rootview"));
		assertEquals("138*****678", text(main, "gamesdk_login_phone"));
		reply("sendsmscode", ok(""));
		click(main, "gamesdk_login");
		assertEquals(PHONE, request("sendsmscode").queryParameter("mobile"));
		open(main, PhoneCodeActivity.class);

		SDKMainActivity again = openLogin();
		state = open(again, LoginStateActivity.class);
		click(state, "gamesdk_state_unfold");
		UserListActivity list = open(state, UserListActivity.class);
		ListView rows = (ListView) list.findViewById("gamesdk_user_list");
		shadowOf(rows).populateItems();
		// Deleting the only stored account leaves nothing to pick, so after the screens close
		// storage is empty and the form shows.
		rows.getChildAt(0).findViewById(Utils.findResID(list, "gamesdk_item_delete", "id")).performClick();
		DeteleUserActivity delete = open(list, DeteleUserActivity.class);
		click(delete, "gamesdk_delete_sure");
		back(delete);
		back(list);
		back(state);
		assertEquals(0, db.selectUserCount());
		assertTrue(shown(again, "gamesdk_rootview"));
	}

	/** Shows the picture code from Urls.getCode, reloads it on a tap and answers 4821. */
	private void solvePictureCode(Activity parent) throws Exception {
		// Clearing others first means the two polls see only the image fetches made here, one on
		// opening and one on refresh, each waited on for up to 5 seconds.
		others.clear();
		GraphicCodeActivity graphic = open(parent, GraphicCodeActivity.class);
		final ImageView image = (ImageView) graphic.findViewById("gamesdk_img_code");
		waitFor(() -> image.getDrawable() != null);
		assertEquals("/sdk/code", others.poll(5, TimeUnit.SECONDS));
		click(graphic, "gamesdk_code_refresh");
		assertEquals("/sdk/code", others.poll(5, TimeUnit.SECONDS));
		// 48a1 leaves the screen open; 4821 is the value the caller later sees sent as code.
		type(graphic, "gamesdk_edt_code", "48a1");
		click(graphic, "gamesdk_code_ok");
		assertFalse(graphic.isFinishing());
		type(graphic, "gamesdk_edt_code", "4821");
		click(graphic, "gamesdk_code_ok");
		back(graphic);
	}

	@Test
	public void aPictureCodeIsAskedForAndSentAgain() throws Exception {
		// Two replies for one action are used in order: the first asks for a picture code, the
		// second succeeds, so the action is sent once without code and once with 4821. The same
		// pattern follows for passlogin and cookielogin.
		reply("sendsmscode", NEEDS_CODE);
		reply("sendsmscode", ok(""));
		SDKMainActivity main = openLogin();
		type(main, "gamesdk_login_phone", PHONE);
		click(main, "gamesdk_login");
		assertNull(request("sendsmscode").queryParameter("code"));
		solvePictureCode(main);
		assertEquals("4821", request("sendsmscode").queryParameter("code"));
		open(main, PhoneCodeActivity.class);

		reply("passlogin", NEEDS_CODE);
		reply("passlogin", LOGGED_IN);
		click(main, "gamesdk_use_password");
		PasswordLoginActivity login = open(main, PasswordLoginActivity.class);
		type(login, "gamesdk_login_phone", PHONE);
		type(login, "gamesdk_login_password", "secret1");
		click(login, "gamesdk_login");
		assertNull(request("passlogin").queryParameter("code"));
		solvePictureCode(login);
		assertEquals("4821", request("passlogin").queryParameter("code"));
		waitFor(login::isFinishing);

		storeDefault(PHONE);
		reply("cookielogin", NEEDS_CODE);
		reply("cookielogin", LOGGED_IN);
		SDKMainActivity again = openLogin();
		assertNull(request("cookielogin").queryParameter("code"));
		solvePictureCode(again);
		assertEquals("4821", request("cookielogin").queryParameter("code"));
		waitFor(again::isFinishing);
		assertEquals(0, status);
	}

	@Test
	public void closedAndReservedSignupShowTheDialog() throws Exception {
		// Error 1097 gives a cancel-only dialog; 1098 gives one whose positive button opens the
		// reservation page in the web screen.
		reply("sendsmscode", "{\"errornu\":1097,\"errordesc\":\"暂未开放注册\"}");
		reply("sendsmscode", "{\"errornu\":1098,\"errordesc\":\"可以预约\"}");
		SDKMainActivity main = openLogin();
		type(main, "gamesdk_login_phone", PHONE);
		click(main, "gamesdk_login");
		DialogActivity closed = open(main, DialogActivity.class);
		assertEquals("暂未开放注册", text(closed, "gamesdk_dialog_text"));
		assertFalse(shown(closed, "gamesdk_dialog_positive"));
		assertEquals("取消", text(closed, "gamesdk_dialog_negative"));
		click(closed, "gamesdk_dialog_negative");
		back(closed);

		click(main, "gamesdk_login");
		DialogActivity reserve = open(main, DialogActivity.class);
		assertEquals("前往预约", text(reserve, "gamesdk_dialog_positive"));
		assertTrue(shown(reserve, "gamesdk_dialog_negative"));
		click(reserve, "gamesdk_dialog_positive");
		back(reserve);
		assertEquals("https://game.example/act/invite_yy", started(main, WebViewActivity.class).getStringExtra("url"));
	}

	@Test
	public void theHelpPageOpensInTheWebScreen() throws Exception {
		SDKMainActivity main = openLogin();
		PhoneCodeActivity code = toCodeScreen(main);
		click(code, "gamesdk_cant_receive_message");
		Intent help = started(code, WebViewActivity.class);
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, help).setup().get();
		com.branefen.view.WebView page = (com.branefen.view.WebView) web.findViewById("gamesdk_webview");
		assertEquals(Urls.nocode, shadowOf(page).getLastLoadedUrl());
		assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

		// Links under the help page load in the same view, while one with close=1 finishes the
		// screen.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Urls.nocode + "?page=2");
		assertEquals(Urls.nocode + "?page=2", shadowOf(page).getLastLoadedUrl());
		shadowOf(page).pushEntryToHistory(Urls.nocode);
		shadowOf(page).pushEntryToHistory(Urls.nocode + "?page=2");
		click(web, "gamesdk_footerbar_goback");
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		click(web, "gamesdk_footerbar_go_forward");
		assertEquals(1, shadowOf(page).getGoForwardInvocations());
		click(web, "gamesdk_footerbar_refresh");
		assertEquals(1, shadowOf(page).getReloadInvocations());

		// Scrolling down hides the navigation bar and scrolling back to the top shows it again.
		page.scrollTo(0, 300);
		assertFalse(shown(web, "webview_navigation_bar"));
		page.scrollTo(0, 0);
		assertTrue(shown(web, "webview_navigation_bar"));

		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, Urls.nocode + "?close=1");
		assertTrue(web.isFinishing());
		// A second screen from the same intent tests the close button, since the first has already
		// finished.
		WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class, help).setup().get();
		click(other, "gamesdk_footerbar_close");
		assertTrue(other.isFinishing());
	}
}

/*
 * Shows the account that DBOpenHelper returns first, as a masked name and last login time, and
 * lets the user log in with that account's stored cookie, pick another account from
 * UserListActivity, fall back to full login, or close. The field user is shared by the display,
 * the cookie login and every result, and is replaced when the list returns a pick or reports a
 * change. Cookie login goes through the inherited four-argument cookieLogin with a callback that
 * returns the refreshed user on success. On error 1061 the callback opens a dialog whose positive
 * button leads to full login. On a code 1 reply it opens GraphicCodeActivity, and the code that
 * comes back re-runs the login.
 */
package com.branefen.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.bean.Ret;
import com.branefen.bean.UserInfo;
import com.branefen.db.DBOpenHelper;
import com.branefen.http.HttpCallback;
import com.branefen.utils.Utils;

/**
 * Shows the most recently stored account for one-tap login. Results: RESULTCODE_FROM_LOGINSTATE
 * carries the refreshed user, RESULTCODE_FROM_LOGINSTATE_WITHUSER asks the caller for a full login,
 * and RESULTCODE_FROM_LOGINSTATE_EXIT means the screen was closed.
 */
public class LoginStateActivity extends BaseActivity {

	private Button btnClose;
	private ImageView stateUnfold;
	private TextView txtSelectUserName, txtSelectLastTime;
	private UserInfo user;
	private Button btnLogin;
	private TextView txtReLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("gamesdk_login_state");

		setViews();
		// selectFirstUser may give null when nothing is stored; setUser then leaves both labels
		// empty and the login button does nothing.
		user = DBOpenHelper.getInstace(this).selectFirstUser();
		setUser();
	}

	private void setUser() {
		txtSelectUserName.setText(user != null ? Utils.disposePhone(user
				.getUserName()) : "");
		txtSelectLastTime.setText(user != null ? user.getLastTime() : "");
	}

	private void setViews() {
		btnClose = (Button) findViewById("gamesdk_close");
		stateUnfold = (ImageView) findViewById("gamesdk_state_unfold");
		txtSelectUserName = (TextView) findViewById("gamesdk_select_username");
		txtSelectLastTime = (TextView) findViewById("gamesdk_last_login");
		btnLogin = (Button) findViewById("gamesdk_login");
		txtReLogin = (TextView) findViewById("gamesdk_relogin");

		// The arrow drawable is looked up by resource name, like the views above.
		stateUnfold.setImageResource(findDrawableID("gamesdk_arrow"));

		btnClose.setOnClickListener(this);
		stateUnfold.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		txtReLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == btnClose) {
			setResult(RESULTCODE_FROM_LOGINSTATE_EXIT);
			finish();
		} else if (view == stateUnfold) {
			int userCount = DBOpenHelper.getInstace(this).selectUserCount();
			// With zero stored users, tapping the arrow does nothing.
			if (userCount > 0) {
				Intent intent = new Intent(this, UserListActivity.class);
				startActivityForResult(intent, REQUESTCODE_TO_USERLIST);
			}
		} else if (view == btnLogin) {
			if (user != null) {
				// A null third argument marks a first attempt, so a code 1 reply opens
				// GraphicCodeActivity instead of showing a toast.
				cookieLogin(user.getUserName(), user.getCookie(), null);
			}
		} else if (view == txtReLogin) {
			Intent intent = new Intent();
			// user may be null here when no account is stored, and the extra then carries null.
			intent.putExtra("defaultUser", user);
			setResult(RESULTCODE_FROM_LOGINSTATE_WITHUSER, intent);
			finish();
		}
	}

	private void cookieLogin(final String userName, String cookie,
			final String _code) {
		showLoading("正在登录");

		HttpCallback callback = new HttpCallback() {
			@Override
			public void onResponse(int code, String response) {
				closeLoading();
				// Any non-zero transport code only closes the loading view and leaves the screen
				// as it was.
				if (code == 0) {
					Ret ret = Ret.getRet(response);
					if (ret.getErrornu() == 0) {
						Intent intent = new Intent();
						// Updates the same object that goes back with the result, so the caller
						// receives the new cookie and token.
						user.setCookie(ret.getCookie());
						user.setToken(ret.getToken());
						intent.putExtra("user", user);
						setResult(RESULTCODE_FROM_LOGINSTATE, intent);
						finish();

					} else if (ret.getErrornu() == 1061) {
						Intent intent = new Intent(getContext(),
								DialogActivity.class);
						intent.putExtra("text", "账号登录状态已失效，请重新登录");
						intent.putExtra("positive", "重新登录");
						startActivityForResult(intent, REQUESTCODE_TO_LOGIN_INVALID);
					} else if (ret.getCode() == 1) {
						// A non-null _code means a code was already entered, so a second code 1
						// reply shows the server message instead of reopening the code screen.
						if (_code != null) {
							Utils.showToast(getContext(), ret.getErrordesc());
						} else {
							Intent intent = new Intent(getContext(),
									GraphicCodeActivity.class);
							startActivityForResult(intent, REQUESTCODE_TO_GRAPH_CODE);
						}
					} else
						Utils.showToast(getContext(), ret.getErrordesc());
				}
			}
		};
      // The request itself is handed to the four-argument overload together with this callback.
      cookieLogin(userName, cookie, _code, callback);
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			Intent data) {
		// RESULTCODE_FROM_USERLIST is an account picked from the list. RESULTCODE_FROM_USERLIST_DELETE
		// means the list changed, so the first stored account is reloaded. If none is left, the screen
		// hands over to full login.
		if (requestCode == REQUESTCODE_TO_USERLIST && resultCode == RESULTCODE_FROM_USERLIST) {
			user = (UserInfo) data.getSerializableExtra("user");
			setUser();
		}
		if (requestCode == REQUESTCODE_TO_USERLIST && resultCode == RESULTCODE_FROM_USERLIST_DELETE) {
			user = DBOpenHelper.getInstace(this).selectFirstUser();
			if (user == null) {
				setResult(RESULTCODE_FROM_LOGINSTATE_WITHUSER);
				finish();
			} else {
				setUser();
			}
		} else if (requestCode == REQUESTCODE_TO_GRAPH_CODE && resultCode == RESULTCODE_FROM_GRAPH_CODE) {
			// The returned code is retried with the same stored user, taking the non-null path in
			// the callback.
			String code = data.getStringExtra("code");
			if (user != null) {
				cookieLogin(user.getUserName(), user.getCookie(), code);
			}
		} else if (requestCode == REQUESTCODE_TO_LOGIN_INVALID && resultCode == RESULTCODE_FROM_DIALOGPOSITIVE) {
			setResult(RESULTCODE_FROM_LOGINSTATE_WITHUSER);
			finish();
		}
	}

	// Back is disabled on this screen.
	@Override
	public void onBackPressed() {
	}
}

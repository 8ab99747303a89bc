/*
 * Checks the phone and password fields and posts a "passlogin" request to Urls.sdkLogin, then
 * finishes with a fresh UserInfo when the server accepts it. A code 1 reply on a first attempt
 * opens GraphicCodeActivity. The code it returns comes back through onActivityResult and re-runs
 * passWordLogin with the code attached. On a second attempt the same reply only shows a toast.
 * defaultUser links the masked name shown in the field to the real name that is sent.
 */
package com.branefen.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branefen.bean.Ret;
import com.branefen.bean.UserInfo;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;

/**
 * Login by phone and password. RESULTCODE_FROM_PASSWORDLOGIN returns a new UserInfo holding the
 * token, cookie and entered user name. An optional "defaultUser" extra pre-fills the masked name.
 */
public class PasswordLoginActivity extends BaseActivity {
	private View quit;
	private Button btnLogin;
	private EditText edtPhoneNumber, edtPassWord;
	private UserInfo defaultUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		defaultUser = (UserInfo) getIntent().getSerializableExtra("defaultUser");
		setContentView("gamesdk_password_login");
		setViews();
		if(defaultUser != null){
			// The field shows the masked form, so passWordLogin swaps it back for the real name
			// before sending.
			edtPhoneNumber.setText(defaultUser.getCrypticUserName());
		}
	}

	private void setViews() {
		quit = findViewById("gamesdk_quit");
		quit.setOnClickListener(this);
		btnLogin = (Button) findViewById("gamesdk_login");
		edtPhoneNumber = (EditText) findViewById("gamesdk_login_phone");
		edtPassWord = (EditText) findViewById("gamesdk_login_password");
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == quit) {
			finish();
		} else if (btnLogin == view) {
			passWordLogin(null);
		}
	}

	private void passWordLogin(final String _code) {
		String phone = edtPhoneNumber.getText().toString();
		// Only an unedited masked name, one still containing "*****", is replaced by the stored
		// user name; anything else typed in the field is sent as it is.
		if (phone.contains("*****") && defaultUser != null) {
			phone = defaultUser.getUserName();
		}
		final String userName = phone;
		final String pwd = edtPassWord.getText().toString();

		// When checkPhoneNumber rejects the name, no request is made here.
		if (checkPhoneNumber(userName)) {
			// Accepts 6 to 14 characters inclusive: a 5-character password gets the toast and a
			// 14-character one is sent.
			if (!Utils.isEmptyOrNull(pwd) && pwd.length() >= 6
					&& pwd.length() <= 14) {

				HttpParams params = new HttpParams();
				params.put("action", "passlogin");
				params.put("username", userName);
				params.put("password", pwd);
				params.put("type","m");
				
				// The code is added only on a retry, when it is non-empty.
				if (!Utils.isEmptyOrNull(_code)) {
					params.put("code", _code);
				}

				showLoading("正在登录");// 此处显示加载画面
				HttpClient.defaultClient().httpPost(this, Urls.sdkLogin,
						generateParams(params), new HttpCallback() {
							@Override
							public void onResponse(int code, String response) {
								closeLoading();
								// A non-zero transport code only closes the loading view.
								if (code == 0) {
									Ret ret = Ret.getRet(response);
									if (ret.getErrornu() == 0) {
										Intent intent = new Intent();
										UserInfo user = new UserInfo();
										user.setToken(ret.getToken());
										user.setCookie(ret.getCookie());
										// The name stored is the one sent, so it is the real name
										// even when the field showed the masked one.
										user.setUserName(userName);
										intent.putExtra("user", user);
										setResult(RESULTCODE_FROM_PASSWORDLOGIN, intent);
										finish();
									} else if (ret.getCode() == 1) {
										if (_code != null) {
											Utils.showToast(getContext(),ret.getErrordesc());
										} else {
											Intent intent = new Intent(getContext(),GraphicCodeActivity.class);
											startActivityForResult(intent, REQUESTCODE_TO_GRAPH_CODE);
										}
									} else
										Utils.showToast(getContext(),ret.getErrordesc());
								}
							}
						});
			} else {
				Utils.showToast(this, "请输入6-14位密码");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE_TO_GRAPH_CODE && resultCode == RESULTCODE_FROM_GRAPH_CODE) {
			String code = data.getStringExtra("code");
			// Re-runs the whole login from the current field contents, now with the returned code.
			passWordLogin(code);
		}
	}
}

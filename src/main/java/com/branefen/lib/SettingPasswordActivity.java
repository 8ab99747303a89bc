/*
 * Sets a password for the account named by the "userName" extra. It checks both fields locally,
 * then posts an "inituser" request to Urls.sdkLogin. On success it returns
 * RESULTCODE_FROM_SETTINGPASSWORD to the caller and closes.
 */
package com.branefen.lib;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.branefen.bean.Ret;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;

public class SettingPasswordActivity extends BaseActivity {
	private Button btnLogin;
	private EditText edtPassWord;
	private EditText edtPassWord2;
	/**
	 * Read from the intent in onCreate and sent as the username parameter; getStringExtra gives
	 * null when the extra is missing.
	 */
	private String userName;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("gamesdk_setting_password");
		userName = getIntent().getStringExtra("userName");
		setViews();
	}

	private void setViews() {
		btnLogin = (Button) findViewById("gamesdk_login");

		edtPassWord = (EditText) findViewById("gamesdk_password");
		edtPassWord2 = (EditText) findViewById("gamesdk_password2");

		btnLogin.setOnClickListener(this);
	}

	@Override public void onClick(View v) {
		if (v == btnLogin) {
			settingPwd();
		}
	}
	
	/**
	 * Back is ignored, so the screen closes only after a successful request.
	 */
	@Override public void onBackPressed() {
	}

	private void settingPwd() {
		String passWord = edtPassWord.getText().toString();
		String passWord2 = edtPassWord2.getText().toString();
		// Length must be 6 to 14 inclusive: 5 characters shows the length hint, and 14 passes. An
		// empty first field also falls through to that hint.
		if (Utils.isEmptyOrNull(passWord) == false && passWord.length() >= 6 && passWord.length() <= 14) {
			if (Utils.isEmptyOrNull(passWord2)) {
				Utils.showToast(this, "请重复输入密码");
				return;
			} else if (passWord.equals(passWord2) == false) {
				Utils.showToast(this, "两次输入的密码不一致");
				return;
			} else {
				HttpParams registerParams = new HttpParams();
				registerParams.put("action", "inituser");
				registerParams.put("username", userName);
				registerParams.put("password", passWord);
				// Since the two fields already match, sending passWord again equals sending
				// passWord2.
				registerParams.put("repassword", passWord);
				registerParams.put("type", "m");
				showLoading();
				HttpClient.defaultClient().httpPost(this, Urls.sdkLogin, generateParams(registerParams),
					new HttpCallback() {
						@Override public void onResponse(int code, String response) {
							closeLoading();
							// On a nonzero transport code the loading indicator just closes. On a
							// server error the message is shown and the screen stays open for
							// another try.
							if(code==0){
								Ret ret = Ret.getRet(response);
								if (ret.getErrornu() == 0) {
									setResult(RESULTCODE_FROM_SETTINGPASSWORD);
									finish();
								} else {
									Utils.showToast(getContext(), ret.getErrordesc());
								}
							}
						}

					});
			}
		} else {
			Utils.showToast(this, "请输入6-14位账号密码");
		}
	}

}

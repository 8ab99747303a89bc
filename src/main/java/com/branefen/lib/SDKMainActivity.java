/*
 * Runs the phone-number login screen. On creation it tries a silent cookie login for the stored
 * default user. If there is no default user but saved accounts exist, it hides itself and hands
 * off to LoginStateActivity. Child screens report back through onActivityResult, which restores
 * the form, retries a step or completes the login. Every success passes through onLoginSuccess and
 * every cancel through onLoginCancel; both notify loginCallBack once, clear it and finish.
 */
package com.branefen.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branefen.bean.Ret;
import com.branefen.bean.UserInfo;
import com.branefen.callback.LoginCallBack;
import com.branefen.db.DBOpenHelper;
import com.branefen.http.HttpCallback;
import com.branefen.utils.Utils;

public class SDKMainActivity extends BaseActivity{

	private Button btnClose;
	private Button btnNext;
	private TextView txtLoginUsePassword;
	private EditText edtPhoneNumber;
	private LoginCallBack loginCallBack;
	private View rootView;
	
	/**
	 * Stored default account, loaded from the database or returned by LoginStateActivity; its real
	 * user name replaces the masked text shown in the phone field.
	 */
	private UserInfo defaultUser;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched before any login path starts, because defaultLogin may complete asynchronously
		// and report through this callback.
		loginCallBack = platform.getLoginCallBack();
		setContentView("gamesdk_main");
		// Must run before defaultLogin, which writes into edtPhoneNumber and toggles rootView.
		setViews();
		// defaultLogin returns true as soon as a default user exists, so the saved-account handoff
		// only happens when none is stored.
		if(defaultLogin(null)==false){
			int rows = DBOpenHelper.getInstace(this).selectUserCount();
			if(rows>0 ) {
				// The form stays hidden until LoginStateActivity returns
				// RESULTCODE_FROM_LOGINSTATE_WITHUSER.
				hideMainView();
				Intent login = new Intent(this,LoginStateActivity.class);
				startActivityForResult(login, REQUESTCODE_TO_LOGINSTATE);
			}
		}
	}
	
	private void showMainView(){
		rootView.setVisibility(View.VISIBLE);
	}
	
	private void hideMainView(){
		rootView.setVisibility(View.GONE);
	}

	/**
	 * _code is a graphic verification code and is null on the first attempt. Returns false with no
	 * side effects when no default user is stored; otherwise it sends the request and returns true
	 * at once, and the outcome arrives in the callback.
	 */
	private boolean defaultLogin(final String _code){
		defaultUser = DBOpenHelper.getInstace(this).selectDefaultUser();
		if(defaultUser==null) return false;
		edtPhoneNumber.setText(defaultUser.getCrypticUserName());
		hideMainView();
		showLoading("正在登录");
		cookieLogin(defaultUser.getUserName(), defaultUser.getCookie(), _code, new HttpCallback() {
			@Override public void onResponse(int code, String response) {
				closeLoading();
				// A nonzero transport code means no usable response, so the form is shown again
				// for manual login.
				if(code != 0) {
					showMainView();
					return;
				}
				
				Ret ret = Ret.getRet(response);
				// On success the stored cookie is replaced by the server's new token and cookie,
				// keeping the stored user name.
				if(ret.getErrornu()==0) {
					UserInfo user = new UserInfo();
					user.setToken(ret.getToken());
					user.setCookie(ret.getCookie());
					user.setUserName(defaultUser.getUserName());
					onLoginSuccess(user);
				}else if(ret.getErrornu() == 1061){
					Intent dialogIntent = new Intent(getContext(),DialogActivity.class);
					dialogIntent.putExtra("text", "账号登录状态已失效，请重新登录");
					dialogIntent.putExtra("positive", "重新登录");
					startActivityForResult(dialogIntent, REQUESTCODE_TO_LOGIN_INVALID);
				}else{
					showMainView();
					if(ret.getCode()==1){//图片验证码
						// If a code was already supplied, the error is shown instead of opening
						// another captcha screen, so the retry cannot loop.
						if(_code!=null)
							Utils.showToast(getContext(), ret.getErrordesc());
						else{
							Intent graphicCode = new Intent(getContext(),
									GraphicCodeActivity.class);
							// The "cookielogin" action tells onActivityResult to pass the entered
							// code back into defaultLogin.
							graphicCode.putExtra("action",
									"cookielogin");
							startActivityForResult(graphicCode, REQUESTCODE_TO_GRAPH_CODE);
						}
					}else{//直接提示错误信息
						Utils.showToast(getContext(), ret.getErrordesc());
					}
				}
			}
		});
		return true;
	}
	
	private void setViews() {
		btnClose = (Button) findViewById("gamesdk_close");
		btnClose.setOnClickListener(this);
		
		edtPhoneNumber = (EditText) findViewById("gamesdk_login_phone");
		
		btnNext = (Button) findViewById("gamesdk_login");
		btnNext.setOnClickListener(this);
		
		txtLoginUsePassword = (TextView) findViewById("gamesdk_use_password");
		txtLoginUsePassword.setOnClickListener(this);
		
		rootView = findViewById("gamesdk_rootview");
	}

	@Override public void onClick(View v) {
		if(v == btnNext) {
			String phoneNumber = edtPhoneNumber.getText().toString();
			// When the field still shows the masked default name (it contains "*****"), the real
			// user name from defaultUser is sent; typed numbers are used as entered.
			if(phoneNumber.contains("*****") && defaultUser!=null){
				phoneNumber = defaultUser.getUserName();
			}
			if(!checkPhoneNumber(phoneNumber)) return;
			sendMessage(phoneNumber,null);
		} else if(v==txtLoginUsePassword){
			Intent passwordLogin = new Intent(this,PasswordLoginActivity.class);
			if(defaultUser!=null)
				passwordLogin.putExtra("defaultUser", defaultUser);
			startActivityForResult(passwordLogin, REQUESTCODE_TO_PASSWORDLOGIN);
		} else if(v==btnClose){
			onLoginCancel();
		}
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==REQUESTCODE_TO_LOGINSTATE){
			// If no user comes back in data, the earlier defaultUser is kept and shown.
			if(resultCode == RESULTCODE_FROM_LOGINSTATE_WITHUSER){
				if(data!=null){
					defaultUser = (UserInfo) data.getSerializableExtra("defaultUser");
				}
				if(defaultUser!=null){
					edtPhoneNumber.setText(defaultUser.getCrypticUserName());
				}
				showMainView();
			}
			if(resultCode==RESULTCODE_FROM_LOGINSTATE) {
				UserInfo user = (UserInfo) data.getSerializableExtra("user");
				onLoginSuccess(user);
			} else if(resultCode== RESULTCODE_FROM_LOGINSTATE_EXIT){
				onLoginCancel();
				finish();
			}
		}else if (resultCode == RESULTCODE_FROM_VERIFICATION || resultCode == RESULTCODE_FROM_PASSWORDLOGIN) {
			UserInfo user = (UserInfo) data.getSerializableExtra("user");
			onLoginSuccess(user);
		}else if(requestCode == REQUESTCODE_TO_GRAPH_CODE && resultCode == RESULTCODE_FROM_GRAPH_CODE){
			String code = data.getStringExtra("code");
			String action = data.getStringExtra("action");
			// The captcha was for sending the SMS, so the number is resolved as in onClick and the
			// send is retried with the code.
			if("sendsmscode".equals(action)){
				String phoneNumber = edtPhoneNumber.getText().toString();
				if(phoneNumber.contains("*****") && defaultUser!=null){
					phoneNumber = defaultUser.getUserName();
				}
				sendMessage(phoneNumber,code);
			}else if("cookielogin".equals(action)){
				// A non-null code means a second captcha demand only shows a toast.
				defaultLogin(code);
			}
		}else if(requestCode == REQUESTCODE_TO_DIALOG){
			if(resultCode == RESULTCODE_FROM_DIALOGPOSITIVE){
				Intent webViewIntent = new Intent(this,WebViewActivity.class);
				webViewIntent.putExtra("url", "https://game.example/act/invite_yy");
				startActivity(webViewIntent);
			}
		}else if(requestCode == REQUESTCODE_TO_LOGIN_INVALID){
			if(resultCode == RESULTCODE_FROM_DIALOGPOSITIVE){
				showMainView();
			}
		}
	}
	
	/**
	 * Back is ignored; the screen closes only via the close button or a login result.
	 */
	@Override public void onBackPressed() {
	}
	
	private void onLoginCancel(){
		if(loginCallBack!=null) loginCallBack.callback(LoginCallBack.CALLBACK_CANCEL, "取消登录", null);
		// Cleared so onDestroy does not report a second time.
		loginCallBack = null;
		finish();
	}
	
	public void onLoginSuccess(final UserInfo user){
		// Stamped before the insert so the saved record holds this login's time.
		user.setLastTime(Utils.getNowTimeForStr());
		DBOpenHelper.getInstace(this).insertUser(user);
		platform.setUserName(user.getUserName());
		platform.setToken(user.getToken());
		// The success screen is started 500 ms later through handler, after this activity has
		// already called finish.
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				Intent loginSuccess = new Intent(getContext(), LoginSuccessActivity.class);
				loginSuccess.putExtra("userName", user.getUserName());
				startActivity(loginSuccess);
			}
		}, 500);
		if(loginCallBack!=null) loginCallBack.callback(LoginCallBack.CALLBACK_SUCCESS, "登录成功", user.getToken());
		loginCallBack = null;
		finish();
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		// Reports a cancel only when neither onLoginSuccess nor onLoginCancel has consumed the
		// callback.
		if(loginCallBack!=null) loginCallBack.callback(LoginCallBack.CALLBACK_CANCEL, "取消失败", null);
	}
}

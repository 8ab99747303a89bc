/*
 * Verifies an SMS code for the phone of the required "user" extra; onCreate reads that user
 * without a null check. A 60-second resend countdown starts at once. Each box that gains focus, or
 * whose text becomes non-empty, calls focus(), which moves the cursor to the first empty box. Once
 * all four boxes are filled, focus() calls getResult, which joins them and sends an "smslogin"
 * GET. The delete key runs backFocus, which clears the last filled box. On success the token and
 * cookie are stored on user, and the screen either returns at once or first goes through
 * SettingPasswordActivity. Password login is an alternative path whose returned user replaces this
 * one.
 */
package com.branefen.lib;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branefen.bean.Ret;
import com.branefen.bean.UserInfo;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;

/**
 * SMS verification screen with four one-character boxes. Filling the last box submits the code.
 * Success returns the user with RESULTCODE_FROM_VERIFICATION.
 */
public class PhoneCodeActivity extends BaseActivity {
    public static final int VERIFICATIONCODE_SECONDS = 60;

    /**
     * Index order is entry order; focus, getResult and backFocus all rely on boxes 0 to 3 being
     * filled left to right.
     */
    private EditText[] editList = new EditText[4];
    private Button btnReCode;
    private View quit;
    private TextView txtPhone, txtLoginUsePassword, txtCouldReceiveMessage;

    private UserInfo user;
    /**
     * Holds the last code sent for verification, the four boxes joined.
     */
    private String code;

    /**
     * Counts down from 60 and is reset to 60 when the countdown ends.
     */
    private int seconds = VERIFICATIONCODE_SECONDS;
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Focusing any box sends the cursor to the first empty one, so digits can't be
                // typed out of order.
                focus();
            }
        }
    };

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing a box, as backFocus and startCountDown do, leaves the text empty and so
            // does not move focus.
            if (s.length() != 0) {
                focus();
            }
        }
    };

    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Delete clears the last filled box, on the key's down event only. Returning false
            // lets the box still process the key itself.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                backFocus();
            }
            return false;
        }
    };
    /**
     * Time of the last delete handled by backFocus. Deletes less than 100 ms apart clear one box.
     */
    private long endTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView("gamesdk_phone_verification");

        user = (UserInfo) getIntent().getSerializableExtra("user");
        setViews();
        txtPhone.setText(user.getCrypticUserName());
        // Runs after setViews has wired the button, which makes it clickable, so the countdown
        // starts on entry.
        startCountDown();
    }

    private void startCountDown() {
        // The button is unclickable for the whole countdown and so doubles as a "countdown
        // running" flag.
        if (btnReCode.isClickable()) {
            btnReCode.setText(seconds + "s");
            btnReCode.setTextColor(Color.BLACK);
            btnReCode.setClickable(false);

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The value is decremented before the test: from 60 the label shows 59s after
                    // one second, then 1s after 59 seconds, and at the 60th tick it reaches 0 and
                    // the resend state returns.
                    if (--seconds > 0) {
                        handler.postDelayed(this, 1000);
                        btnReCode.setText(seconds + "s");
                    } else {
                        handler.removeCallbacks(this);
                        seconds = VERIFICATIONCODE_SECONDS;
                        btnReCode.setText("重新发送");
                        btnReCode.setTextColor(Color.RED);
                        btnReCode.setClickable(true);
                    }
                }
            }, 1000);

            // Empties every box so a new code is typed from the first box.
            for (int i = editList.length - 1; i >= 0; i--) {
                editList[i].setText("");
            }
        }
    }

    /**
     * Walks the boxes in order, marking filled ones selected with no cursor, and gives focus to
     * the first empty box before returning. For example, with "1", "2", "3" and an empty last box,
     * the last box gets focus.
     */
    private void focus() {
        for (int i = 0; i < editList.length; i++) {
            EditText editText = editList[i];
            if (editText.getText().length() < 1) {
                editText.setCursorVisible(true);
                editText.requestFocus();
                return;
            } else {
                editText.setSelected(true);
                editText.setCursorVisible(false);
            }
        }
        // Reached only when no box was empty, so a digit in the last box completes the code and
        // submits it.
        EditText lastEditText = editList[editList.length - 1];
        if (lastEditText.getText().length() > 0) {
            getResult();
        }
    }

    private void getResult() {
        // For example, boxes "1", "2", "3", "4" give the code "1234".
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < editList.length; i++) {
            stringBuffer.append(editList[i].getText());
        }
        code = stringBuffer.toString();

        HttpParams params = new HttpParams();
        params.put("action", "smslogin");
        params.put("mobile", user.getUserName());
        params.put("smscode", code);

        showLoading("验证中");
        HttpClient.defaultClient().httpGet(this, Urls.sdkLogin,
                generateParams(params), new HttpCallback() {
                    @Override
                    public void onResponse(int code, String response) {
                        closeLoading();
                        // A non-zero transport code only closes the loading view.
                        if (code == 0) {
                            Ret ret = Ret.getRet(response);
                            if (ret.getErrornu() == 0) {
                                // Both values are set on the shared user before branching, so
                                // either route returns them through login().
                                user.setToken(ret.getToken());
                                user.setCookie(ret.getCookie());
                                // When init is 1, the password-setting screen runs first. Its
                                // RESULTCODE_FROM_SETTINGPASSWORD then completes the login.
                                if (ret.getInit() == 1) {
                                    Intent intent = new Intent(getContext(),
                                            SettingPasswordActivity.class);
                                    intent.putExtra("userName", user.getUserName());
                                    startActivityForResult(intent, REQUESTCODE_TO_SETTINGPASSWORD);
                                } else {
                                    login();
                                }
                            } else {
                                // On a rejected code the boxes keep their digits; the delete key
                                // clears them one at a time.
                                Utils.showToast(getContext(), ret.getErrordesc());
                            }
                        }
                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_TO_SETTINGPASSWORD && resultCode == RESULTCODE_FROM_SETTINGPASSWORD) {
            login();
        } else if (requestCode == REQUESTCODE_TO_PASSWORDLOGIN && resultCode == RESULTCODE_FROM_PASSWORDLOGIN) {
            // The user returned by password login replaces this one, so its token and cookie are
            // the ones returned.
            user = (UserInfo) data.getSerializableExtra("user");
            login();
        } else if (requestCode == REQUESTCODE_TO_GRAPH_CODE && resultCode == RESULTCODE_FROM_GRAPH_CODE) {
            String code = data.getStringExtra("code");
            String action = data.getStringExtra("action");
            // Only a code returned with the "sendsmscode" action triggers a resend.
            if ("sendsmscode".equals(action)) {
                sendMessage(user.getUserName(), code);
            }
        }
    }

    /**
     * Returns whichever user is current, refreshed by SMS or replaced by password login.
     */
    private void login() {
        Intent intent = new Intent();
        intent.putExtra("user", user);
        setResult(RESULTCODE_FROM_VERIFICATION, intent);
        finish();
    }

    private void backFocus() {
        long startTime = System.currentTimeMillis();
        // The test is strict: a second delete exactly 100 ms after the first is also ignored, and
        // one at 101 ms clears the next box.
        if (startTime - endTime > 100) {
            endTime = startTime;
            // Scans from the last box; when all four are empty, nothing happens.
            for (int i = editList.length - 1; i >= 0; i--) {
                EditText editText = editList[i];
                if (editText.getText().length() >= 1) {
                    editText.setText("");
                    editText.setCursorVisible(true);
                    editText.requestFocus();
                    // Undoes the selected mark that focus() put on filled boxes.
                    editText.setSelected(false);
                    return;
                }
            }
        }
    }

    private void setViews() {
        editList[0] = (EditText) findViewById("gamesdk_edt_code1");
        editList[1] = (EditText) findViewById("gamesdk_edt_code2");
        editList[2] = (EditText) findViewById("gamesdk_edt_code3");
        editList[3] = (EditText) findViewById("gamesdk_edt_code4");
        txtPhone = (TextView) findViewById("gamesdk_send_phone");

        editList[0].setFocusable(true);

        for (int i = 0; i < editList.length; i++) {
            editList[i].setOnFocusChangeListener(focusChangeListener);
            editList[i].addTextChangedListener(watcher);
            editList[i].setOnKeyListener(keyListener);
        }

        txtLoginUsePassword = (TextView) findViewById("gamesdk_use_password");
        txtCouldReceiveMessage = (TextView) findViewById("gamesdk_cant_receive_message");
        btnReCode = (Button) findViewById("gamesdk_resend");
        quit = findViewById("gamesdk_quit");

        txtLoginUsePassword.setOnClickListener(this);
        txtCouldReceiveMessage.setOnClickListener(this);
        // Setting a click listener makes the button clickable, which startCountDown checks in
        // onCreate.
        btnReCode.setOnClickListener(this);
        // The label stays blank until startCountDown writes the seconds.
        btnReCode.setText("");
        quit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btnReCode) {
            // Only reachable after a countdown ends, so the countdown restarts and the SMS is
            // resent without a code.
            startCountDown();
            sendMessage(user.getUserName(), null);
        } else if (view == txtCouldReceiveMessage) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", Urls.nocode);
            startActivity(intent);
        } else if (view == txtLoginUsePassword) {
            Intent intent = new Intent(this, PasswordLoginActivity.class);
            // Passing the user lets the password screen pre-fill the masked phone.
            if (user != null){
                intent.putExtra("defaultUser", user);
            }
            startActivityForResult(intent, REQUESTCODE_TO_PASSWORDLOGIN);
        } else if (view == quit) {
            finish();
        }
    }

}

/*
 * Plays a welcome sequence after login and then closes itself. The user name from the "userName"
 * extra is masked by Utils.disposePhone. The in-animation plays, and 300 ms after it ends
 * delayRunnable starts the out-animation on the inherited handler. The end of the out-animation
 * finishes the activity, so the screen closes with no input.
 */
package com.branefen.lib;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branefen.utils.Utils;

public class LoginSuccessActivity extends BaseActivity {
	/**
	 * The empty body replaces the base window setup, so none of it runs for this screen.
	 */
	@Override
	protected void initWindow() {
		
	}
	private LinearLayout vWelcome = null;
	private TextView txtWelcomeUsername = null;

	private Animation animWelcomeIn;
	private Animation animWelcomeOut;

	/**
	 * Runs on the inherited handler once the in-animation has ended.
	 */
	private Runnable delayRunnable = new Runnable() {
		@Override
		public void run() {
			vWelcome.startAnimation(animWelcomeOut);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("gamesdk_login_success");
		setViews();
		
		String userName = getIntent().getStringExtra("userName");
		txtWelcomeUsername.setText(Utils.disposePhone(userName));
		animWelcomeIn = AnimationUtils.loadAnimation(getApplicationContext(), findAnimID("gamesdk_welcome_in"));
        animWelcomeOut = AnimationUtils.loadAnimation(getApplicationContext(), findAnimID("gamesdk_welcome_out"));
        
        vWelcome.startAnimation(animWelcomeIn);
        animWelcomeIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			public void onAnimationEnd(Animation animation) {
				// Holds the welcome view on screen for 300 ms before the exit animation.
				handler.postDelayed(delayRunnable, 300);
			}
		});
        
        animWelcomeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The end of the exit animation is the only place this activity finishes.
				finish();
			}
		});
	}
	private void setViews(){
		vWelcome = (LinearLayout) findViewById(findID("gamesdk_loginsuccess_welcome"));
        txtWelcomeUsername = (TextView) findViewById(findID("gamesdk_loginsuccess_username"));
	}

	@Override
	public void onClick(View v) {
		
	}
}

/*
 * Sets up the GamePlatform SDK and offers two buttons that start login and logout through it.
 * onCreate fills a DevInfo with the app id, key, hid, channel and debug flag and passes it to
 * initSDK. The login and logout callbacks ignore whatever they receive.
 */
package com.branefen.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mivino.gamesdk.R;
import com.branefen.bean.DevInfo;
import com.branefen.callback.LoginCallBack;
import com.branefen.callback.LogoutCallBack;

public class MainActivity extends Activity {
	Button btnLogin,btnOut;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		DevInfo params=new DevInfo();
		params.setAppId("YOUR_APP_ID");
		params.setAppKey("YOUR_APP_KEY");
		params.setHid("1");	
		//渠道参数
		params.setPl("zyxphone");//你的进行模拟请自行填写
		params.setDebug(true);
		// Initialization runs before setView wires the buttons, so the SDK is set up before either
		// button can be tapped.
		GamePlatform.getInstance().initSDK(getApplicationContext(), params);
		setView();
	}
	
	private void setView(){
		btnLogin=(Button)findViewById(R.id.button1);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback's status, message and token are not used.
				GamePlatform.getInstance().login(MainActivity.this, new LoginCallBack() {
					
					@Override
					public void callback(int status, String msg, String token) {
					}
				});
				
			}
		});
		btnOut=(Button)findViewById(R.id.button3);
		btnOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logout receives the application context, while login receives the activity
				// itself.
				GamePlatform.getInstance().logout(getApplicationContext(), new LogoutCallBack() {
					@Override
					public void callback() {
						
					}
				});
				
			}
		});
	}
}

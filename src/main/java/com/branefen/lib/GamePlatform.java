/*
 * Holds the SDK's process-wide state in a single lazily created instance: app credentials set by
 * initSDK, the user name and token, the login callback, and the offset between the local and
 * server clocks. Activities read this state through getInstance to build signed requests. initSDK
 * has to run before login, because login does nothing while the app id is empty; it also starts
 * the first server-time fetch.
 */
package com.branefen.lib;

import android.content.Context;
import android.content.Intent;

import com.branefen.bean.DevInfo;
import com.branefen.callback.LoginCallBack;
import com.branefen.callback.LogoutCallBack;
import com.branefen.db.DBOpenHelper;
import com.branefen.http.HttpClient;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK接口类
 */
public class GamePlatform {

	private static GamePlatform m_instance = null;
	protected String tag = getClass().getSimpleName();

	protected GamePlatform() {
	}

	/**
	 * 获取GamePlatform的实例。
	 * 
	 * @return GamePlatform
	 */
	public static GamePlatform getInstance() {
		// Created on first use; later calls return the same instance.
		if (m_instance == null) {
			m_instance = new GamePlatform();
		}
		return m_instance;
	}

	private Context mContext = null;
	private String mAppId = "";
	private String mAppKey = "";
	private String mHid = "";
	private String mPl = "";
	private String mUserName = "";
	private String mToken = "";
	private boolean debug = false;
	private long diffTime = 0; // 本地与服务器的时间差（秒）
	private LoginCallBack loginCallBack ;





	public LoginCallBack getLoginCallBack() {
		return loginCallBack;
	}



	/**
	 * 获取当前Context
	 * 
	 * @return Context
	 */
	public Context getContext() {
		return mContext;
	}

	/**
	 * 获取appId
	 */
	public String getAppId() {
		return mAppId;
	}

	public String getAppKey() {
		return mAppKey;
	}


	/**
	 * 获取当前登录的用户名
	 * 
	 * @return String
	 */
	public String getUserName() {
		return mUserName;
	}

	protected void setUserName(String userName) {
		this.mUserName = userName;
	}

	public String getToken() {
		return mToken;
	}

	protected void setToken(String token) {
		this.mToken = token;
	}
	
	public String getHid() {
		return mHid;
	}
	
	public String getPl() {
		return mPl;
	}
	
	public boolean isDebug() {
		return debug;
	}

	/**
	 * 初始化SDK
	 */
	public void initSDK(Context context, DevInfo devInfo) {
		mAppId = devInfo.getAppId();
		mAppKey = devInfo.getAppKey();
		mHid = devInfo.getHid();
		mPl = devInfo.getPl();

		debug = devInfo.isDebug();
		mContext = context;

		// Starts the clock-offset fetch early so that later request timestamps can be adjusted.
		getServerTime();
	}

	/**
	 * Returns server-adjusted Unix seconds as a string. While diffTime is zero, each call starts
	 * an asynchronous fetch and returns plain local seconds. Once diffTime is set, local minus
	 * diffTime is returned. For example, local 1000 and server 990 give diffTime 10, so a later
	 * local 1500 returns "1490".
	 */
	public String getServerTime() {
		long time = System.currentTimeMillis() / 1000;
		if (diffTime == 0) {
			HttpClient.defaultClient().httpGet(Urls.getTime, new Callback() {

				@Override
				public void onFailure(Call call, IOException e) {
					e.printStackTrace();
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException{
					try {
						String ret = response.body().string();
						if (!Utils.isEmptyOrNull(ret)) {
							JSONObject json = new JSONObject(ret);
							// Written on the HTTP callback's thread; a missing "time" field reads
							// as 0 through optInt.
							diffTime = System.currentTimeMillis()/1000 -  json.optInt("time");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			time = time - diffTime;
		}
		return String.valueOf(time);
	}

	public void login(Context context, LoginCallBack callBack){
		// With no app id the call is ignored, and the callback is neither stored nor called.
		if(!Utils.isEmptyOrNull(mAppId)){
			loginCallBack = callBack;
            Intent intent = new Intent(context, SDKMainActivity.class);
            context.startActivity(intent);
		}
	}

	/**
	 * 退出登录
	 */
	public void logout(Context context, LogoutCallBack callBack) {
		// Uses the context stored by initSDK, not the one passed in, to clear the default user.
		// The token is then cleared and the callback invoked.
		DBOpenHelper.getInstace(mContext).cancelDefaultUser();
		setToken(null);
		callBack.callback();
	}



}

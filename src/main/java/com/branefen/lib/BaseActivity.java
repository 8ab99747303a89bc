/*
 * Base class for the SDK's full-screen, dialog-style activities. It hides the system bars, looks
 * up layouts, views, strings and styles by resource name, sizes the window once content is set,
 * and keeps at most one spinning loading dialog per activity. Subclasses call setContentView with
 * a layout name after super.onCreate, and that call runs initWindow, so overriding initWindow
 * changes the window width. Requests go through generateParams, which adds fields from the shared
 * GamePlatform and a signature. sendMessage combines these steps: it shows the loading dialog,
 * sends the SMS request, closes the dialog on the response and opens a follow-up activity with a
 * request code.
 */
package com.branefen.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.branefen.bean.Ret;
import com.branefen.bean.UserInfo;
import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.DeviceUuidFactory;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;

/**
 * The request codes (1 to 9) and result codes (10, 12, 14 to 23) are shared by every subclass, so
 * the launching activity and the launched one agree on them. The empty onClick lets each subclass
 * register itself as the listener for its own buttons.
 */
public abstract class BaseActivity  extends Activity implements View.OnClickListener{

	//注册-拨打短信
	public static final int REQUESTCODE_TO_VERIFICATION = 2;
	//注册-设置密码
	public static final int REQUESTCODE_TO_SETTINGPASSWORD = 3;
	//登录框跳转密码输入界面
	public static final int REQUESTCODE_TO_PASSWORDLOGIN = 4;
	//跳转图形码输入界面
	public static final int REQUESTCODE_TO_GRAPH_CODE = 5;
	//跳转用户列表
	public static final int REQUESTCODE_TO_USERLIST = 6;
	//跳转登录状态界面
	public static final int REQUESTCODE_TO_LOGINSTATE = 7;
	//通用弹出框
	public static final int REQUESTCODE_TO_DIALOG = 8;
	//登录过期
	public static final int REQUESTCODE_TO_LOGIN_INVALID = 9;

	//删除指定用户
	public static final int REQUESTCODE_TO_DELETE_USER = 1;


	// 注册-验证码
	public static final int RESULTCODE_FROM_VERIFICATION = 12;
	//注册-设置密码
	public static final int RESULTCODE_FROM_SETTINGPASSWORD = 14;
	//跳转密码输入界面
	public static final int RESULTCODE_FROM_PASSWORDLOGIN = 15;
	//图形码验证
	public static final int RESULTCODE_FROM_GRAPH_CODE = 16;
	public static final int RESULTCODE_FROM_USERLIST = 17;
	public static final int RESULTCODE_FROM_USERLIST_DELETE = 18;

	//登录状态返回
	public static final int RESULTCODE_FROM_LOGINSTATE = 19;
	//登录状态返回-已登录
	public static final int RESULTCODE_FROM_LOGINSTATE_WITHUSER = 20;
	//登录状态返回-exit
	public static final int RESULTCODE_FROM_LOGINSTATE_EXIT = 21;
	//通用弹出框
	public static final int RESULTCODE_FROM_DIALOGPOSITIVE = 22;
	public static final int RESULTCODE_FROM_DIALOGNEGATIVE = 23;

	//删除指定用户
	public static final int RESULTCODE_FROM_DELETE_USER = 10;




	/**
	 * A single handler shared by all instances; it carries the delayed loading-dialog closes.
	 */
	protected static Handler handler = new Handler();
	protected GamePlatform platform	;
	/**
	 * The dialog currently shown by showLoading, or null when there is none. closeLoading and the
	 * delayed closes compare against it before acting.
	 */
	private Dialog loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any content is set. That holds because subclasses call
		// setContentView only after this super call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		platform = GamePlatform.getInstance();
		//全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		hideBottomUIMenu();
	}

    protected void showLoading(){
    	showLoading("");
    }
    
    /**
     * Shows the dialog and arms a second close after closeTime milliseconds, on top of the
     * NET_TIMEOUT close armed by showLoading(String). Whichever timer fires first while this
     * dialog is still current closes it.
     */
    protected void showLoading(int closeTime){
    	showLoading("");
		final Dialog dialog = loadingDialog;
		handler.postDelayed(new Runnable() {
			public void run() {
				if (loadingDialog == dialog) {
					closeLoading();
				}
			}
		}, closeTime);
    }

    @SuppressLint("NewApi")
    protected void hideBottomUIMenu() {  
        
        // API 12 to 18 only hide the navigation bar. From 19 the immersive flags also hide the
        // status bar and lay content out behind both bars. On API 11 and below nothing changes.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();  
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);  
        } else if (Build.VERSION.SDK_INT >= 19) {   
            View decorView = getWindow().getDecorView();  
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;  
            decorView.setSystemUiVisibility(uiOptions);  
        }  
  
    }  
    
    /**
     * Each call inflates the named layout afresh after closing any earlier dialog. A null message
     * leaves the layout's own text unchanged.
     */
    protected void showLoading(String message){
		closeLoading();   // a dialog still showing is replaced, not left on screen
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(findLayoutID("gamesdk_toast_style"), null);
		ImageView loading = (ImageView) v.findViewById(findID("gamesdk_dialog_loading"));
		TextView text = (TextView) v.findViewById(findID("gamesdk_toast_text"));
		loading.setVisibility(View.VISIBLE);
		// The spinner pivots on its own centre and makes one linear turn every 2000 ms, forever.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(2000);     
		rotate.setInterpolator(new LinearInterpolator());     
		rotate.setRepeatCount(Animation.INFINITE);
		loading.startAnimation(rotate);
		if (message!=null) {
			text.setText(message);
		}
		loadingDialog = new Dialog(this, findStyleID("gamesdk_dialog_style"));
		loadingDialog.setContentView(v);
		// Touches outside the dialog do not dismiss it, so it stays until closeLoading or a timer
		// removes it.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		
		// Closes the dialog even if no response arrives, unless another dialog has replaced it
		// by the time it fires.
		final Dialog dialog = loadingDialog;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (loadingDialog == dialog) {
					closeLoading();
				}
			}
		}, HttpClient.NET_TIMEOUT);
	}
  
	/**
	 * Sizes the window to 64% of the screen width, with the height wrapping its content. For
	 * example, a 1920-pixel-wide display gives (int)(1920 * 0.64f) = 1228. It runs from
	 * setContentView(String), after the layout is set.
	 */
	protected void initWindow(){
		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
		p.width = (int) (d.getWidth() * 0.64f); // 宽度设置为屏幕的0.64
		getWindow().setAttributes(p); // 设置生效
	}

    /**
     * Shows a toast and returns false for null or empty input, or for anything that is not exactly
     * 11 characters starting with '1'. Only the first character and the length are checked.
     */
    protected boolean checkPhoneNumber(String phone) {
		boolean suc = false ; 
		if(Utils.isEmptyOrNull(phone)){
			Utils.showToast(this, "请输入手机号");
		}else if(!(phone.startsWith("1") && phone.length() == 11)){
			Utils.showToast(this, "手机号格式错误");
		}else{
			suc = true ;
		}
		return suc ;
	}


	protected Activity getActivity(){
		return this;
	}

	/**
	 * Cancels and forgets the tracked dialog; does nothing when none is tracked.
	 */
	protected void closeLoading() {
		if (loadingDialog != null) {
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}
	/**
	 * Resolves a resource by name and type at runtime through Utils.findResID, so layouts and ids
	 * are passed as strings. The overloads below differ only in the type they pass.
	 */
	protected int findLayoutID(String layoutName) {
        return Utils.findResID(this, layoutName, "layout");
    }

	protected int findStringID(String string) {
        return Utils.findResID(this, string, "string");
    }

    protected int findID(String id) {
        return Utils.findResID(this, id, "id");
    }

    protected int findStyleID(String style) {
    	 return Utils.findResID(this, style, "style");
    }

    protected int findAnimID(String anim) {
   	 return Utils.findResID(this, anim, "anim");
     }

    public int findDrawableID(String drawable){
    	return Utils.findResID(this, drawable, "drawable");
    }
    
    protected Context getContext(){
    	return this ;
    }
    
    @Override
    public void onClick(View v) {
    	
    }
    
    /**
     * Sets the named layout, then calls initWindow so the size is applied after the content
     * exists. A subclass that overrides initWindow gets its own width.
     */
    public void setContentView(String id){
    	super.setContentView(findLayoutID(id));
    	initWindow();
    }
    
    public View findViewById(String id){
    	return super.findViewById(findID(id));
    }
    
    public String getString(String id){
    	return super.getString(findStringID(id));
    }

	/**
	 * 添加hid、pl、deviceid、time、appid、os及签名
	 */
	protected HttpParams generateParams(HttpParams params) {
		// These keys always overwrite any values the caller put in. The time value comes from
		// getServerTime and is plain local seconds until the server offset is known.
		params.put("hid", platform.getHid());
		params.put("pl", platform.getPl());
		params.put("deviceid", DeviceUuidFactory.getUUID(this).toString());
		params.put("time", platform.getServerTime());
		params.put("appid", platform.getAppId());

		params.put("os", "android");// 操作系统
		// The signature is computed with the app key over every parameter gathered so far,
		// including the fields above, so it must come last. A caller that already supplied sign
		// keeps its own.
		if(!params.containsKey("sign")){
			params.put("sign", Utils.getSign(params, platform.getAppKey()));
		}
		
        return params;
    }

	/**
	 * Sends a cookie login of type m through the signed-parameter path. code is added only when it
	 * is non-empty, and the callback is passed through unchanged.
	 */
	protected void cookieLogin(String userName, String cookie, String code, HttpCallback callback){
		HttpParams params = new HttpParams();
		params.put("action", "cookielogin");
		params.put("username", userName);
		params.put("cookie", cookie);
		params.put("type","m");
		if(!Utils.isEmptyOrNull(code)){
			params.put("code",code);
		}
		HttpClient.defaultClient().httpGet(this,Urls.sdkLogin, generateParams(params),callback);
	}


	protected void sendMessage(final String userName, final String _code) {
		HttpParams params = new HttpParams();
		params.put("action", "sendsmscode");
		params.put("mobile", userName);
		if(!Utils.isEmptyOrNull(_code)){
			params.put("code", _code);
		}
		// Shown before the request; every response closes it again, whatever its code.
		showLoading();// 正在加载
		HttpClient.defaultClient().httpGet(this, Urls.sdkLogin, generateParams(params), new HttpCallback() {
			@Override
			public void onResponse(int code, String response) {
				closeLoading();
				// A non-zero transport code ends here, with only the dialog closed.
				if (code == 0) {
					Ret ret = Ret.getRet(response);
					if (ret.getErrornu() == 0) {
						Utils.showToast(getContext(), "验证码已发送");
						// When this is already the code entry screen, no second one is stacked on
						// top.
						if(!(getActivity() instanceof PhoneCodeActivity)){
							Intent intent = new Intent(getContext(), PhoneCodeActivity.class);
							intent.putExtra("user", new UserInfo(userName));//用户
							startActivityForResult(intent, REQUESTCODE_TO_VERIFICATION);
						}
					}else if(ret.getErrornu() == 1097){
						Intent intent = new Intent(getContext(), DialogActivity.class);
						intent.putExtra("text", ret.getErrordesc());
						intent.putExtra("negative", "取消");
						startActivityForResult(intent, REQUESTCODE_TO_DIALOG);
					}else if(ret.getErrornu() == 1098){
						Intent intent = new Intent(getContext(), DialogActivity.class);
						intent.putExtra("text",ret.getErrordesc());
						intent.putExtra("positive","前往预约");
						intent.putExtra("negative","取消");
						startActivityForResult(intent, REQUESTCODE_TO_DIALOG);
					}else if (ret.getCode() == 1) {
						//需要输入图形码
						if(_code != null){
							Utils.showToast(getContext(), ret.getErrordesc());
						}else{
							Intent intent = new Intent(getContext(), GraphicCodeActivity.class);
							intent.putExtra("action", "sendsmscode");
							startActivityForResult(intent, REQUESTCODE_TO_GRAPH_CODE);
						}
					} else {
						Utils.showToast(getContext(), ret.getErrordesc());
					}
				}
			}
		});
	}

}

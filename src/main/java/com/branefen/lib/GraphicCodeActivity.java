/*
 * Screen where the user types the characters shown in a downloaded code image and returns them to
 * the activity that opened it. The image loads on creation and again when the image or the refresh
 * icon is tapped. Confirming with digits only finishes with RESULTCODE_FROM_GRAPH_CODE, carrying
 * the code and the launching action when there is one.
 */
package com.branefen.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.branefen.utils.AsyncImageLoader;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;

/**
 * 验证图片码
 *
 */
public class GraphicCodeActivity extends BaseActivity{

	private ImageView imgCode;
	private ImageView refreshCode;
	private Button btnOK, btnClose;
	private EditText edtCode;
	private String action;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("gamesdk_login_code");
		setViews();
		asynImageLoader = AsyncImageLoader.getLoader(this);
		loadImage();
		action = getIntent().getStringExtra("action");
	}
	
	private AsyncImageLoader asynImageLoader = null;
	
	private void loadImage(){
		String url = Urls.getCode;
		// Appends the current server-adjusted seconds to the name derived from the URL, so loads
		// in different seconds use different image names.
		String imgname = Utils.getImgNameFromUrl(url) + platform.getServerTime();
		asynImageLoader.loadImage(imgCode, url, imgname);
	}
	
	private void setViews(){
		edtCode = (EditText) findViewById("gamesdk_edt_code");
		imgCode = (ImageView) findViewById("gamesdk_img_code");
		btnOK = (Button) findViewById("gamesdk_code_ok");
		btnClose= (Button) findViewById("gamesdk_close");
		btnClose.setOnClickListener(this);
		imgCode.setOnClickListener(this);
		refreshCode= (ImageView) findViewById("gamesdk_code_refresh");
		refreshCode.setOnClickListener(this);
		btnOK.setOnClickListener(this);
	}
	
	/**
	 * Empty input and input containing any non-digit are ignored, and the screen stays open. A
	 * digits-only code is returned on the launching intent itself, with the action copied back
	 * when present.
	 */
	private void checkCode(){
		String vCode = edtCode.getText().toString();
		if("".equals(vCode)){
			return ;
		}
		if(isNumeric(vCode)) {
			Intent intent = getIntent();
			intent.putExtra("code", vCode);
			if(action != null){
				intent.putExtra("action", action);
			}
			setResult(RESULTCODE_FROM_GRAPH_CODE, intent);
			finish();
		}

	}
	
    /**
     * Returns true for the empty string, which checkCode filters out before calling it.
     */
    public  boolean isNumeric(String str){ 
        for (int i = 0; i < str.length(); i++){ 
            if (!Character.isDigit(str.charAt(i))){ 
                return false; 
            } 
        } 
        return true; 
    } 
	
	@Override
	public void onClick(View v) {
		if(v == refreshCode || v == imgCode){
			loadImage();
		}else if(v == btnOK){
			checkCode();
		} else if(v == btnClose){
			finish();
		}
	}
	
}

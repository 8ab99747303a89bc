/*
 * Shows a message with up to two labelled buttons taken from the launching intent, in a window 55%
 * of the screen width.
 */
package com.branefen.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Generic dialog driven by the extras "text", "positive" and "negative". A missing button extra
 * hides that button. Positive returns RESULTCODE_FROM_DIALOGPOSITIVE, negative
 * RESULTCODE_FROM_DIALOGNEGATIVE, and close sets no result.
 */
public class DialogActivity extends BaseActivity{

	private TextView txtDialogText;
	private Button btnClose,btnPositive,btnNegative;
	private Intent intent;
				
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("gamesdk_dialog");
		intent = getIntent();
		setViews();
	}
	
	private void setViews(){
		btnClose = (Button) findViewById("gamesdk_close");
		btnPositive = (Button) findViewById("gamesdk_dialog_positive");
		btnNegative = (Button) findViewById("gamesdk_dialog_negative");
		txtDialogText = (TextView) findViewById("gamesdk_dialog_text");
		
		btnClose.setOnClickListener(this);
		btnPositive.setOnClickListener(this);
		btnNegative.setOnClickListener(this);
		
		if(intent != null){
			String positive = intent.getStringExtra("positive");
			String negative = intent.getStringExtra("negative");
			String text = intent.getStringExtra("text");
			// Hiding one button clears the inner margin of the other so the remaining button is
			// not offset. For example, a missing "positive" removes the negative button's right
			// margin.
			if(positive == null){
				btnPositive.setVisibility(View.GONE);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnNegative.getLayoutParams();
				lp.rightMargin = 0;
				btnNegative.setLayoutParams(lp);
			}else{
				btnPositive.setText(positive);
			}
			if(negative == null){
				btnNegative.setVisibility(View.GONE);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) btnPositive.getLayoutParams();
				lp.leftMargin = 0;
				btnPositive.setLayoutParams(lp);
			}else{
				btnNegative.setText(negative);
			}
			// A missing text extra passes null, which a TextView shows as empty text.
			txtDialogText.setText(text);
		}		
	}

	@Override
	public void onClick(View v) {
		if(v == btnClose){
			finish();
		}else if(v == btnPositive){
			Intent intent = new Intent();
			setResult(RESULTCODE_FROM_DIALOGPOSITIVE, intent);
			finish();
		}else if(v == btnNegative){
			Intent intent = new Intent();
			setResult(RESULTCODE_FROM_DIALOGNEGATIVE, intent);
			finish();
		}
	};
	
	@Override
	protected void initWindow(){
		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		android.view.WindowManager.LayoutParams p = getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
		p.width = (int) (d.getWidth() * 0.55f); // 宽度设置为屏幕的0.55
		getWindow().setAttributes(p); // 设置生效
	}
}

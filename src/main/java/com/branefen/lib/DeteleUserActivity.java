/*
 * Confirms deleting a saved user passed in as the "user" extra, and shows that user's name through
 * Utils.disposePhone. Delete finishes with RESULTCODE_FROM_DELETE_USER and the same user in the
 * result. Close and cancel finish without setting a result.
 */
package com.branefen.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.branefen.bean.UserInfo;
import com.branefen.utils.Utils;

public class DeteleUserActivity extends BaseActivity{

	private TextView txtPhone;
	private Button btnClose,btnCancel,btnDelete;
	private UserInfo user;
				
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("gamesdk_delete_user");
		user = (UserInfo)getIntent().getSerializableExtra("user");
		setViews();
	}
	
	private void setViews(){
		btnClose = (Button) findViewById("gamesdk_close");
		btnCancel = (Button) findViewById("gamesdk_delete_cancel");
		btnDelete = (Button) findViewById("gamesdk_delete_sure");
		txtPhone = (TextView) findViewById("gamesdk_delete_phone");
		
		btnClose.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnDelete.setOnClickListener(this);
		
		// With no user extra, the phone text keeps its layout default and delete returns a null
		// user.
		if(user != null){
			txtPhone.setText(Utils.disposePhone(user.getUserName()));
		}
		
	}

	@Override
	public void onClick(View v) {
		if(v == btnClose || v == btnCancel){
			finish();
		}else if(v == btnDelete){
			Intent intent = new Intent();
			intent.putExtra("user", user);
			setResult(RESULTCODE_FROM_DELETE_USER, intent);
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

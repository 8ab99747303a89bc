/*
 * Lists the saved accounts from the local database in a window sized to part of the display.
 * Tapping a row returns that user to the caller with RESULTCODE_FROM_USERLIST. The adapter's
 * row-button listener opens DeteleUserActivity, and a confirmed deletion removes the account from
 * both the list and the database. Emptying the list or pressing close returns
 * RESULTCODE_FROM_USERLIST_DELETE.
 */
package com.branefen.lib;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.branefen.adapter.UserAdapter;
import com.branefen.bean.UserInfo;
import com.branefen.db.DBOpenHelper;

import java.util.List;

public class UserListActivity extends BaseActivity {
	
	private UserAdapter userAccountAdapter;
	private ListView accountList;
	private Button btnClose;
	
	/**
	 * The same list object backs the adapter, so removing from it and calling notifyDataSetChanged
	 * updates the rows.
	 */
	private List<UserInfo> users;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView("gamesdk_user_list");
		setViews();
		users = DBOpenHelper.getInstace(this).selectUser();
		userAccountAdapter = new UserAdapter(this,users,listener);
		accountList.setAdapter(userAccountAdapter);
		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfo user = (UserInfo) parent.getItemAtPosition(position);
				// Reuses the launching intent as the result, so any extras the caller set travel
				// back with the chosen user.
				Intent intent = getIntent();
				intent.putExtra("user", user);
				setResult(RESULTCODE_FROM_USERLIST,intent);
				finish();
			}
		});
	}
	
	/**
	 * Given to UserAdapter; expects each clicked view's tag to hold that row's UserInfo.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override public void onClick(View view) {
			UserInfo user = (UserInfo) view.getTag();
			Intent intent = new Intent(getActivity(),DeteleUserActivity.class);
			intent.putExtra("user", user);
			startActivityForResult(intent, REQUESTCODE_TO_DELETE_USER);
		}
	};
	


	private void setViews() {
		accountList = (ListView) findViewById("gamesdk_user_list");
		btnClose = (Button) findViewById("gamesdk_close");
		btnClose.setOnClickListener(this);
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUESTCODE_TO_DELETE_USER && resultCode==RESULTCODE_FROM_DELETE_USER){
			UserInfo user = (UserInfo) data.getSerializableExtra("user");
			if(user==null) return;
			// Matched by user name because the returned object is a deserialized copy, not the
			// list element itself.
			for(UserInfo u :users ){
				if(u.getUserName().equals(user.getUserName())){
					users.remove(u);
					DBOpenHelper.getInstace(this).deleteUser(u.getUserName());
					// Stopping right after remove avoids continuing to iterate a list modified
					// inside a for-each loop, which would throw ConcurrentModificationException.
					break;
				}
			}
			userAccountAdapter.notifyDataSetChanged();
			// No accounts remain, so the caller is told the same way as when close is pressed.
			if(users.size()==0){
				setResult(RESULTCODE_FROM_USERLIST_DELETE);
				finish();
			}
		}
	}

	@Override public void onClick(View v) {
		if(v==btnClose){
			setResult(RESULTCODE_FROM_USERLIST_DELETE);
			finish();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override protected void initWindow() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		// The casts truncate: a display 1920 wide and 1080 high gives a window 1228 wide and 777
		// high.
		layoutParams.height = (int) (display.getHeight() * 0.72f);
		layoutParams.width = (int) (display.getWidth() * 0.64f);
		getWindow().setAttributes(layoutParams);
	}
	
}

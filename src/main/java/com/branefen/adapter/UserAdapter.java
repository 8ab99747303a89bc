/*
 * Backs a list view with one row per account in the list it was given, holding that list by
 * reference, so removals the caller makes show up in getCount and getView. All rows share one
 * delete listener, which tells them apart by the control's tag.
 */
package com.branefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branefen.bean.UserInfo;
import com.branefen.utils.Utils;

import java.util.List;

/**
 * Rows of the stored accounts: masked name, last login time and a delete control whose tag is
 * the row's user.
 */
public class UserAdapter extends BaseAdapter {
	private Context context;
	private List<UserInfo> users;
	private View.OnClickListener deleteListener;

	public UserAdapter(Context context, List<UserInfo> users, View.OnClickListener deleteListener) {
		this.context = context;
		this.users = users;
		this.deleteListener = deleteListener;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated; a recycled row keeps its layout but still shows its old
		// user, so every field below is set again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					Utils.findResID(context, "gamesdk_user_item", "layout"), parent, false);
		}
		UserInfo user = users.get(position);
		((TextView) convertView.findViewById(Utils.findResID(context, "gamesdk_item_username", "id")))
				.setText(Utils.disposePhone(user.getUserName()));
		((TextView) convertView.findViewById(Utils.findResID(context, "gamesdk_item_time", "id")))
				.setText(user.getLastTime());
		View delete = convertView.findViewById(Utils.findResID(context, "gamesdk_item_delete", "id"));
		// The tag is reset on every bind so a recycled row's delete control names its current
		// user.
		delete.setTag(user);
		delete.setOnClickListener(deleteListener);
		return convertView;
	}
}

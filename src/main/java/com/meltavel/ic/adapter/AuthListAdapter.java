/*
 * Turns a JSON response into a list of user names once, in the constructor, then shows one row per
 * name. Each row's view is inflated once and its widgets are kept in a holder stored in the view's
 * tag, so reused rows only get their text rebound.
 */
package com.meltavel.ic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltavel.ic.R;

import java.util.ArrayList;

public class AuthListAdapter extends BaseAdapter {

	/**
	 * Raw response text; it must not be null, and an empty string leaves the name list empty.
	 */
	private String jsonResult;
	private Context context;
	private ArrayList<String> usernames;

	/**
	 * 构造函数，
	 * */
	public AuthListAdapter(Context mContext, String result) {

		context = mContext;
		jsonResult = result;
		usernames = new ArrayList<String>();

		if (!jsonResult.equals("")) {
			// Expects an object whose "authorizationList" key holds an array of entries, each read
			// for its "userName" field.
			JSONArray authListArray = JSON.parseObject(jsonResult).getJSONArray("authorizationList");
			for (int i = 0; i < authListArray.size(); i++) {
				JSONObject jsonObject = authListArray.getJSONObject(i);
				if (jsonObject != null && !"".equals(jsonObject)) {
					String username = jsonObject.getString("userName");
					// Entries with a null or empty name are dropped, so row positions index the
					// kept names, not the original array.
					if (!"".equals(username) && username != null) {
						usernames.add(username);
					}
				}
			}
		}
	}

	@Override
	public int getCount() {
		// Empty names are never added, so the first-element check passes whenever the list has
		// entries; the count is then the number of kept names.
		if (usernames != null && usernames.size() != 0 && !"".equals(usernames.get(0))) {
			return usernames.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the name; callers wanting the name must read it another
		// way.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 当前复用的convertView为空时， 才创建新的View并初始化。
		AuthListViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new AuthListViewHolder();
			// Passing parent with attachToRoot false keeps the row root's layout params without
			// adding the row to the list twice.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_auth_list, parent, false);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.sq_list_name);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.user_tx);
			convertView.setTag(viewHolder);

		} else {
			// 当前convertView不为空，则不需要新的View
			viewHolder = (AuthListViewHolder) convertView.getTag();
		}

		// Only the name label is bound per row; the avatar keeps whatever the layout defines.
		viewHolder.nameText.setText("姓名:\t" + usernames.get(position));

		return convertView;
	}

	// 这是一个用来存放 convertView的Layout中各个控件的类，该类能够减少findViewById的次数。
	public class AuthListViewHolder {
		public TextView nameText;
		public ImageView avatar;
	}
}

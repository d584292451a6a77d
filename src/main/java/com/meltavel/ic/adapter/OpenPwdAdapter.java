/*
 * Lists devices, showing a nickname stored for the current user and device when there is one and
 * the given device name otherwise. Each row's lock icon is marked selected when its device ID is
 * in the selected list. The constructor reads the user name from the "user_info" preferences and
 * the nickname map from the "DEVICES" object cache, and getView joins them per row. The name and
 * ID lists are read by the same position, so they must be kept in step.
 */
package com.meltavel.ic.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.util.LogUtils;
import com.meltavel.ic.R;
import com.meltavel.ic.common.ObjectCache;

import java.util.ArrayList;
import java.util.HashMap;

public class OpenPwdAdapter extends BaseAdapter{

	private ArrayList<String> deviceNames;
	private ArrayList<String> deviceIds;
	/**
	 * IDs whose rows show a selected lock icon; held by reference, so the caller's changes show on
	 * the next redraw.
	 */
	private ArrayList<String> selectedIds;
	/**
	 * Keys are the user name, a dash and the device ID, so user "amy" and device "42" give
	 * "amy-42". Read once in the constructor.
	 */
	private HashMap<String, String> nicknames;
	/** 当前的用户的用户名 */
	private String username;
	/** Current Context */
	private Context context;
	private SharedPreferences prefs;
	private ObjectCache deviceStore;
	
	/**
	 * 构造函数
	 * */
	public OpenPwdAdapter(Context mContext, ArrayList<String> deviceNameList, ArrayList<String> deviceIdList,
			ArrayList<String> selectedIdList) {

		context = mContext;
		deviceNames = deviceNameList;
		deviceIds = deviceIdList;
		selectedIds = selectedIdList;
		prefs = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// With no stored user name this is "", giving keys such as "-42".
		username = prefs.getString("username","");
		//获取昵称
		deviceStore = new ObjectCache(mContext, "DEVICES");
		nicknames = deviceStore.getObjectNew("DEVICESNICHENG", HashMap.class);
	}
	
	@Override
	public int getCount() {
		// A null or empty name list gives no rows.
		if (deviceNames != null && deviceNames.size() != 0) {
			return deviceNames.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OpenPwdViewHolder viewHolder;
		if (convertView == null) {

			viewHolder = new OpenPwdViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_open_pwd, parent, false);
			viewHolder.lockIcon = (ImageView) convertView.findViewById(R.id.opendoor_img);
			// The share icon, password and time fields are looked up but not set in getView.
			viewHolder.shareIcon = (ImageView) convertView.findViewById(R.id.open_share_img);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.open_name);
			viewHolder.pwdText = (TextView) convertView.findViewById(R.id.open_tv_pwd);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.open_time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (OpenPwdViewHolder) convertView.getTag();
		}

		//拿到这个用户名当前设备的id 来获取保存的昵称
		String deviceId = deviceIds.get(position);
		// A recycled row shows this position's choice, not the one it last showed.
		viewHolder.lockIcon.setSelected(selectedIds.contains(deviceId));
		// A missing key gives null and the row falls back to the device name; the map itself must
		// not be null.
		String nickname = nicknames.get(username + "-" + deviceId);
		LogUtils.i("ssssss" + nickname);
		//这个设备 是昵称的话 优先显示昵称
		if (nickname !=null && !"".equals(nickname)) {
			//设置设备名字
			viewHolder.nameText.setText(nickname);
		} else if (deviceNames != null && !"".equals(deviceNames)) {
			// Both remaining branches show the list name at this position.
			viewHolder.nameText.setText(deviceNames.get(position));
		} else {
			viewHolder.nameText.setText(deviceNames.get(position));
		}

		return convertView;
	}
	
	// 这是一个用来存放 convertView的Layout中各个控件的类，该类能够减少findViewById的次数。
		public class OpenPwdViewHolder {
			/**
			 * Shows selection only through its selected state, which getView sets for every row.
			 */
			public ImageView lockIcon;
			public ImageView shareIcon;
			public TextView nameText;
			public TextView pwdText;
			public TextView timeText; 

		}
	
}

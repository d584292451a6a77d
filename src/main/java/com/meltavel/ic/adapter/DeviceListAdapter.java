/*
 * Lists devices by name, preferring a nickname stored for the current user and device over the
 * given name. The constructor reads the user name from the "user_info" preferences and loads the
 * nickname map from an object cache under "DEVICES"; getView then combines the two to look up each
 * row's nickname. The name and ID lists are read by the same position, so they must be kept in
 * step.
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

public class DeviceListAdapter extends BaseAdapter {

	/**
	 * Parallel to deviceIds: entry i of each describes the same device.
	 */
	private ArrayList<String> deviceNames;
	private ArrayList<String> deviceIds;
	/**
	 * Keys are the user name, a dash and the device ID; user "amy" and device "42" give "amy-42".
	 * Read once in the constructor and not reloaded here.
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
	public DeviceListAdapter(Context mContext, ArrayList<String> deviceNameList, ArrayList<String> deviceIdList) {

		context = mContext;
		deviceNames = deviceNameList;
		deviceIds = deviceIdList;
		prefs = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// An absent user name reads as an empty string, which makes keys such as "-42".
		username = prefs.getString("username", "");
		deviceStore = new ObjectCache(mContext, "DEVICES");
		nicknames = deviceStore.getObjectNew("DEVICESNICHENG", HashMap.class);

	}

	@Override
	public int getCount() {

		// A null or empty name list gives zero rows, so getView is not called.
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
	public View getView(int position, View view, ViewGroup parent) {

		// 当前复用的convertView为空时， 才创建新的View并初始化。
		DeviceListViewHolder vh;
		if (view == null) {

			// Inflated with no parent, so layout params from the row's root element are not
			// applied.
			view = LayoutInflater.from(context).inflate(R.layout.info_the_video_list, null);
			vh = new DeviceListViewHolder();
			vh.nameText = (TextView) view.findViewById(R.id.tv_info_video);
			vh.checkIcon = (ImageView) view.findViewById(R.id.iv_check1);
			view.setTag(vh);
		} else {
			vh = (DeviceListViewHolder) view.getTag();
		}

		//拿到这个用户名当前设备的id 来获取保存的昵称
		String deviceId = deviceIds.get(position);
		// The map must not be null here; a missing key returns null and the row falls back to the
		// device name.
		String nickname = nicknames.get(username + "-" + deviceId);
		LogUtils.i("ssssss" + nickname);
		//这个设备 是昵称的话 优先显示昵称
		if (nickname !=null && !"".equals(nickname)) {
			//设置设备名字
			vh.nameText.setText(nickname);
		} else if (deviceNames != null && !"".equals(deviceNames)) {
			// Without a nickname, the row shows the name at the same position in the name list.
			vh.nameText.setText(deviceNames.get(position));
		} else {
			vh.nameText.setText(deviceNames.get(position));
		}

		return view;
	}

	// 这是一个用来存放 convertView的Layout中各个控件的类，该类能够减少findViewById的次数。
	public class DeviceListViewHolder {
		private TextView nameText;
		private ImageView checkIcon;
	}
}

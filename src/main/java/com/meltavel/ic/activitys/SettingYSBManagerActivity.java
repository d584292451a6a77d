/*
 * Lists the current user's keys (devices) and lets each get a nickname.
 * DeviceStore.deviceArray(true, username) gives the display names and deviceArray(false, username)
 * gives the IDs at the same positions. Nicknames come from ObjectCache "DEVICES" under
 * "DEVICESNICHENG", keyed "username-ID". The chosen community's address is read from the
 * "chooseed_Room_Info" preferences. All of this is reloaded in onResume, so edits made on the
 * nickname or community screens show up when the user returns.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.common.DeviceStore;
import com.meltavel.ic.common.ObjectCache;

import java.util.HashMap;

/**
 * 钥匙包-钥匙包管理
 * 
 */
public class SettingYSBManagerActivity extends BaseActivity {

	private Context context;
	private TextView titleText;
	@ViewInject(R.id.xiaoqu)
	private TextView xiaoqu;
	@ViewInject(R.id.rl_back)
	private RelativeLayout back;
	private RelativeLayout qiehuan;
	private ListView listView;
	private DeviceStore deviceStore;
	private SharedPreferences userInfo;
	private String username;
	/**
	 * Nickname map read from the cache; null when nothing has been saved yet, which getView treats
	 * as "no nickname".
	 */
	private HashMap<String, String> hashMap;
	private ObjectCache cache;
	/**
	 * Overwritten by every getView call, so it only holds the ID of the row rendered last.
	 */
	private String ID;

	private SharedPreferences sp;
	private String roomAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_yaoshimanager);
		context = this;
		ViewUtils.inject(this);
		back.setOnClickListener(this);
		View title = findViewById(R.id.rl_title);
		titleText = (TextView) title.findViewById(R.id.title);
		titleText.setText("钥匙管理");
		// initViews sets username and deviceStore here, before the first onResume builds the
		// adapter that needs them.
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		hashMap = new HashMap<String, String>();

		cache = new ObjectCache(context, "DEVICES");
		// Re-read on each resume so a nickname just saved by SettingYSBManagerBeiZhuActivity under
		// the same cache and key appears in the list.
		hashMap = cache.getObjectNew("DEVICESNICHENG", HashMap.class);

		sp = getSharedPreferences("chooseed_Room_Info", Context.MODE_PRIVATE);
		// Room info is stored as a JSON string under the username as key, holding at least a
		// "roomAddress" field.
		String roomString = sp.getString(username, "");
		JSONObject object = JSON.parseObject(roomString);
		// no room chosen yet: parseObject gives null
		roomAddress = object == null ? null : object.getString("roomAddress");
		LogUtils.i(roomAddress+"---------roomAddress");
		// A missing or empty address shows the "choose a community" prompt; any other address is
		// shown as is.
		if (roomAddress == null | "".equals(roomAddress) | sp == null
				| "".equals(sp)) {
			xiaoqu.setText("请选择小区");
		} else if (TextUtils.isEmpty(roomAddress)) {
			xiaoqu.setText("请选择小区");
		}else {
			xiaoqu.setText(roomAddress);
		}

		// A fresh adapter on each resume, so the rows are redrawn from the current device list and
		// nicknames.
		listView.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				ViewHolder vh;
				if (convertView == null) {
					vh = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_devices, parent, false);
					vh.tv_name = (TextView) convertView
							.findViewById(R.id.deviceName);
					vh.tv_beizhu = (TextView) convertView
							.findViewById(R.id.add_beizhu);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				if (deviceStore.deviceArray(true, username) != null && !""
						.equals(deviceStore.deviceArray(true, username))) {
					vh.tv_name.setText(deviceStore.deviceArray(true,
							username).get(position));
				}
				// Takes the ID at the same position as the name, which relies on both lists having
				// the same order and length.
				ID = deviceStore.deviceArray(false, username).get(
						position);
				LogUtils.i("id:------"+ID);
				// Example: user "user1" and ID "D01" look up the key "user1-D01"; a missing or
				// empty value shows the "add note" text instead.
				String nicheng = hashMap == null ? null : hashMap.get(username + "-" + ID);

				if (hashMap == null) {
					vh.tv_beizhu.setText("添加备注");
				} else if (nicheng == null || "".equals(nicheng)) {

					vh.tv_beizhu.setText("添加备注");
				} else {
					vh.tv_beizhu.setText(nicheng);
				}
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				// Row count is the size of the name list, or 0 when that list is null or empty.
				return deviceStore.deviceArray(true, username) != null
						&& deviceStore.deviceArray(true, username).size() != 0 ? deviceStore
						.deviceArray(true, username).size()
						: 0;

			}
		});
	}

	private void initViews() {
		qiehuan = (RelativeLayout) findViewById(R.id.qiehuan_xiaoqu);
		qiehuan.setOnClickListener(this);
		userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		username = userInfo.getString("username", "");
		deviceStore = new DeviceStore(context);
		listView = (ListView) findViewById(R.id.ysManager_listview);
		// The name and ID for the clicked row come straight from deviceStore at that position, not
		// from getItem, which always returns null.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SettingYSBManagerActivity.this,
						SettingYSBManagerBeiZhuActivity.class);
				intent.putExtra("name",
						deviceStore.deviceArray(true, username).get(
								position));
				intent.putExtra("ID",
						deviceStore.deviceArray(false, username).get(
								position));
				startActivity(intent);

			}

		});
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qiehuan_xiaoqu:
			Intent i = new Intent(this, SelectCommunityActivity.class);
			startActivity(i);
			break;
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds a row's two TextViews in the convertView tag, so a recycled row skips findViewById.
	 */
	public class ViewHolder {
		public TextView tv_name;
		public TextView tv_beizhu;
	}
}

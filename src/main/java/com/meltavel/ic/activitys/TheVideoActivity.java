/*
 * Shows a video-call list of the devices in the user's chosen room. The user's phone number comes
 * from the "user_info" preferences and serves as the key for a room JSON string in
 * "chooseed_Room_Info". The room's "devices" array is split into two parallel lists of names and
 * IDs for DeviceListAdapter. Tapping a device starts VoIPCallOutActivity as a video call to that
 * device ID. Title and back-button setup run only when a devices array exists. onResume reloads
 * the username and a nickname map on every resume.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.util.LogUtils;
import com.meltavel.ic.R;
import com.meltavel.ic.common.ObjectCache;
import com.meltavel.ic.common.ContextManager;
import com.meltavel.ic.adapter.DeviceListAdapter;
import com.meltavel.ic.app.BaseActivity;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import java.util.ArrayList;
import java.util.HashMap;

public class TheVideoActivity extends BaseActivity {
	private TextView titleText;
	private RelativeLayout backLayout;
	private ListView deviceList;
	/**
	 * Parallel to deviceIds: entry i of each list describes the same device.
	 */
	ArrayList<String> deviceNames;
	private DeviceListAdapter deviceAdapter;
	ArrayList<String> deviceIds;
	private String deviceName;
	private Context context;
	private ArrayList<String> tempNames;
	 private ArrayList<String> tempIds;
	private  ContextManager roomHelper;
	 private ObjectCache cacheStore;
	 private SharedPreferences userPrefs;
	 private String userName;
	 private HashMap<String, String> nicknames;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_the_video);
		context = this;

		deviceList = (ListView) findViewById(R.id.lv);

		View customTitleView = LayoutInflater.from(this).inflate(
				R.layout.title_the_video, null);
		// The header occupies list position 0, which shifts every device row down by one.
		deviceList.addHeaderView(customTitleView);
		SharedPreferences user_info = getSharedPreferences("user_info", MODE_PRIVATE);
		String PhoneNum = user_info.getString("username", "");
		SharedPreferences chooseRoom_info = getSharedPreferences("chooseed_Room_Info", MODE_PRIVATE);
		String roomJson = chooseRoom_info.getString(PhoneNum,"");
		
		deviceNames = new ArrayList<String>();
		deviceIds = new ArrayList<String>();
		// Parsing happens before the empty check; fastjson is expected to return null for an empty
		// string, and room is only used after the check.
		JSONObject room = JSON.parseObject(roomJson);
		if (roomJson != null && !"".equals(roomJson)) {
			// A room without a "devices" key takes the else branch below, which shows a toast and
			// closes the screen.
			JSONArray jsonArray = room.getJSONArray("devices");
			if (jsonArray != null) {
				// For example, devices [{deviceName:"A",deviceId:"7"}] gives deviceNames [A] and
				// deviceIds [7], kept at the same index.
				for ( int i = 0; i < jsonArray.size(); i++) {
					JSONObject jObject = jsonArray.getJSONObject(i);
					deviceName = jObject.getString("deviceName");
					String id = jObject.getString("deviceId");
					deviceNames.add(deviceName);
					deviceIds.add(id);
				}
				deviceAdapter = new DeviceListAdapter(context, deviceNames, deviceIds);
				deviceList.setAdapter(deviceAdapter);
				deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						// position 0 is the header view
						if (position != 0) {
							// Undoes the header offset: tapping the first device row (position 1)
							// reads deviceIds.get(0).
							String deviceIdString = deviceIds.get(position - 1);
							ArrayList<String> callees = new ArrayList<String>();
							callees.add(deviceIdString);
							LogUtils.i("" + callees);
							Intent it = new  Intent(TheVideoActivity.this, VoIPCallOutActivity.class);
							it.putExtra("callType", ECVoIPCallManager.CallType.VIDEO);
							// The callee list always holds exactly one device ID.
							it.putStringArrayListExtra("phoneNumber",callees);
							startActivity(it);
						}
					}

		});

				// initViews must come first because initData writes to titleText, which initViews
				// looks up.
				initViews();
				initData();

			} else {
				Toast.makeText(this, "暂无设备！", Toast.LENGTH_SHORT).show();
				this.finish();
			}
		} else {
			// The screen stays open in this case, but the title and back button are never wired.
			Toast.makeText(context, "暂无小区！", Toast.LENGTH_SHORT).show();
		}
	}

	private void initData() {
		titleText.setText("门口视频");
		roomHelper = new ContextManager(context);
		tempNames = new ArrayList<String>();
		tempIds = new ArrayList<String>();
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.title);
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		userPrefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		userName = userPrefs.getString("username", "");
		cacheStore = new ObjectCache(context, "DEVICES");
		// Loaded with the raw HashMap class, so key and value types are not checked at runtime.
		nicknames = cacheStore.getObjectNew("DEVICESNICHENG",
				HashMap.class);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_back:
			this.finish();
			break;

		default:
			break;
		}
	}
}

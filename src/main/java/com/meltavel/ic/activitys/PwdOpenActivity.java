/*
 * Shows the door devices of the user's chosen community as a multi-select list and requests an
 * opening password for the chosen ones. onCreate reads the stored username, parses the cached
 * device JSON for that user into parallel name and id lists, then hands those lists to the adapter
 * together with the selection list that row taps fill. The request button posts the selected ids
 * with the stored session to the server. On success the returned password and the selected names
 * go to SendOpenPwdActivity. If no device JSON is found, the screen shows a prompt to choose a
 * community and closes.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.adapter.OpenPwdAdapter;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.common.ContextManager;
import com.meltavel.ic.common.HttpManager;
import com.meltavel.ic.common.ObjectCache;

import java.util.ArrayList;
import java.util.HashMap;

public class PwdOpenActivity extends BaseActivity implements HttpManager.HttpCallback{
	private Context context;
	@ViewInject(R.id.rl_back)
	private RelativeLayout backLayout;
	private TextView requestPwdButton;
	private ListView deviceListView;
	private TextView titleView;
	private SharedPreferences userPrefs;
	private String username;
	/**
	 * Filled in the same loop as deviceIds, so index i of one matches index i of the other and the
	 * list row position.
	 */
	private ArrayList<String> deviceNames;
	private ArrayList<String> deviceIds;
	private HttpManager netRequest;
	/**
	 * Ids of the tapped devices; the adapter is given this same list object.
	 */
	private ArrayList<String> selectedDeviceIds;
	private ArrayList<String> selectedDeviceNames;
	private SharedPreferences sessionPrefs;
	private OpenPwdAdapter deviceAdapter;	  //门口机列表适配器
	private ContextManager roomRepository;	//自定义数据库：每个小区下的所有门口机信息的返回结果
	private HashMap<String, String> deviceNicknames;
	private ObjectCache deviceCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_pwd);
		// Must run before the next line, because backLayout is only set by its @ViewInject
		// annotation.
		ViewUtils.inject(this);
		backLayout.setOnClickListener(this);
		// Order matters: initViews loads username, which deviceArrayParse needs for the cache
		// lookup, and deviceArrayParse builds the lists that initDeviceList passes to the adapter.
		// finish() inside deviceArrayParse does not stop onCreate, so the list is still set up,
		// with empty lists.
		initViews();
		deviceArrayParse();
		initDeviceList();
	}
	
	private void initViews() {
		context = this;
        userPrefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        username = userPrefs.getString("username", "");
        System.out.print(username + "Phone==========");
		titleView = (TextView) findViewById(R.id.rl_title).findViewById(R.id.title);
		titleView.setText("门口机列表");
		requestPwdButton = (TextView) findViewById(R.id.request_opendoor_pwd);
		requestPwdButton.setOnClickListener(this);
		deviceListView = (ListView) findViewById(R.id.pwdopen_listview);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		deviceCache = new ObjectCache(context, "DEVICES");
		// Reloaded on each resume from the "DEVICES" cache under the "DEVICESNICHENG" key.
		deviceNicknames = deviceCache.getObjectNew("DEVICESNICHENG", 
				HashMap.class);
		LogUtils.i(username+"---------roomAddress");
	}
	//初始化门口机列表及其选择点击事件
	private void initDeviceList() {
		roomRepository = new ContextManager(context);
		selectedDeviceIds = new ArrayList<String>();
		selectedDeviceNames = new ArrayList<String>();
		// The adapter gets the lists themselves, so it sees later changes that the click handler
		// makes to selectedDeviceIds.
		deviceAdapter = new OpenPwdAdapter(context, deviceNames,
				deviceIds, selectedDeviceIds);
		deviceListView.setAdapter(deviceAdapter);
		deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The selection lists record which doors are chosen and the adapter shows each row's
			// choice on its ImageView; the two lists are added to and removed from together, so
			// they stay the same length and order.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection state lives on the row's ImageView; its isSelected flag decides
				// whether this tap adds or removes the device.
				ImageView doorNameSelect=(ImageView) view.findViewById(R.id.opendoor_img);
				TextView nameSelect=(TextView) view.findViewById(R.id.open_name);
				LogUtils.i(position+"position");
				if (doorNameSelect.isSelected()) {
					selectedDeviceIds.remove(deviceIds.get(position));
					// remove(Object) drops the first entry equal to the row's trimmed text.
					selectedDeviceNames.remove(nameSelect.getText().toString().trim());
					doorNameSelect.setSelected(false);
				} else {
					selectedDeviceIds.add(deviceIds.get(position));
					selectedDeviceNames.add(nameSelect.getText().toString().trim());
					LogUtils.i(deviceIds.get(position)+"deviceIdList.get(position)");
					doorNameSelect.setSelected(true);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.request_opendoor_pwd:
			// Nothing is sent while no door is selected; the toast asks the user to pick one.
			if(selectedDeviceIds.size()==0){
				Toast.makeText(context, "请选择要申请的大门！", Toast.LENGTH_SHORT).show();
				break;
			}
			sessionPrefs=getSharedPreferences("session_info", MODE_PRIVATE);
			String ses=sessionPrefs.getString("session_info", "");
			// Request body: {"data":{"applyDevices":[ids...]},"session":<stored session>}; the
			// session string is parsed so it is embedded as JSON rather than as a quoted string.
			JSONObject deviceJsonObject = new JSONObject();
			deviceJsonObject.put("applyDevices", selectedDeviceIds);
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("data", deviceJsonObject);
			dataJsonObject.put("session", JSON.parse(ses));
	
			// The reply comes back through this activity's onSuccess or onFailure.
			netRequest = HttpManager.getInstance();
			netRequest.send(context, "device/applyPassword", "正在申请开门密码...",
					false, dataJsonObject.toJSONString(), this);
			break;
		case R.id.rl_back:
			finish();
			break;
		}
	}
	
	@Override
	public void onSuccess(String result) {
		// Expects a JSON object with a "password" field; the names passed along are those selected
		// when the reply arrives.
		JSONObject jsonObject = JSON.parseObject(result);
		String password = jsonObject.getString("password");
		Intent intent = new Intent(PwdOpenActivity.this,
				SendOpenPwdActivity.class);
		intent.putExtra("password", password);
		intent.putStringArrayListExtra("deviceSelcetNameList", selectedDeviceNames);
		startActivity(intent);
	}

	@Override
	public void onFailure() {
		Toast.makeText(context, "网络不好,请重试. ", Toast.LENGTH_SHORT).show();
	}

	// 解析门口机查询返回的json串
	public void deviceArrayParse() {
		deviceNames= new ArrayList<String>();
		deviceIds = new ArrayList<String>();
		roomRepository = new ContextManager(context);
		String result = roomRepository.getDQRoomResult(username);
		// Each failed step (no cached string, no parsed object, no "devices" array) shows the same
		// prompt and closes the screen.
		if (result != null && !"".equals(result)) {
			LogUtils.i(result+"==========result");
			JSONObject jsonObject = JSON.parseObject(result);
			if(jsonObject != null && !"".equals(jsonObject)){
				// Each element supplies deviceName and deviceId, e.g.
				// [{"deviceName":"A","deviceId":"7"}] gives deviceNames ["A"] and deviceIds ["7"].
				JSONArray jsonArray = jsonObject.getJSONArray("devices");
				if(jsonArray != null && !"".equals(jsonArray)){
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject jObject = jsonArray.getJSONObject(i);
						String name = jObject.getString("deviceName");
						String id = jObject.getString("deviceId");
						deviceNames.add(name);
						deviceIds.add(id);
					}
				}else{
					Toast.makeText(context, "请选择小区！", Toast.LENGTH_SHORT).show();
					finish();
				}
			}else{
				Toast.makeText(context, "请选择小区！", Toast.LENGTH_SHORT).show();
				finish();
			}
		}else{
			Toast.makeText(context, "请选择小区！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}

/*
 * Edits the nickname of one key passed in by SettingYSBManagerActivity through the "name" and "ID"
 * extras. The field's hint shows the saved nickname, or the device name if none is saved. On "完成"
 * (Done), a non-blank nickname of at most 6 characters is written to ObjectCache "DEVICES" under
 * "DEVICESNICHENG" with the key "username-ID", and the screen closes.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.common.ObjectCache;

import java.util.HashMap;

/**
 * 钥匙包-为钥匙包添加备注
 * 
 */
public class SettingYSBManagerBeiZhuActivity extends BaseActivity {

	private Context context;
	private TextView titleText;
	@ViewInject(R.id.rl_back)
	private RelativeLayout back;
	private SharedPreferences userInfo;
	private ObjectCache cache;

	private HashMap<String, String> hashMap;

	@ViewInject(R.id.sure)
	private TextView sure;
	@ViewInject(R.id.et_nicheng)
	private EditText et_nicheng;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;

	private String name;
	private String ID;
	private String username;
	private HashMap<String, String> nicknameMap;
	private String newNickname;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_yaoshimanager_beizhu);
		context = this;
		ViewUtils.inject(this);
		back.setOnClickListener(this);
		View title = findViewById(R.id.rl_title);
		titleText = (TextView) title.findViewById(R.id.title);
		titleText.setText("钥匙管理");
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		hashMap = new HashMap<String, String>();

		cache = new ObjectCache(context, "DEVICES");
		hashMap = cache.getObjectNew("DEVICESNICHENG", HashMap.class);
		if (hashMap == null) {
			et_nicheng.setHint(name);
		} else {
			String nickname = hashMap.get(username + "-" + ID);
			if (nickname == null) {
				et_nicheng.setHint(name);
			} else if ("".equals(nickname)) {
				et_nicheng.setHint(name);
			} else {
				et_nicheng.setHint(nickname);
			}
		}
	}

	private void initViews() {
		// username and ID must be set before onResume and save build the "username-ID" key.
		userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		username = userInfo.getString("username", "");
		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		ID = intent.getStringExtra("ID");
		tv_name.setText(name);
		sure.setText("完成");
		sure.setOnClickListener(this);
	}

	private void initData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			newNickname = et_nicheng.getText().toString().trim();
			if (newNickname == null || "".equals(newNickname)) {
				Toast.makeText(context, "没有修改设备名称,请选择修改或点击返回.",
						Toast.LENGTH_SHORT).show();
			} else {
				// The limit counts Java chars, so six Chinese characters pass and seven are
				// rejected.
				if (newNickname.length() > 6) {
					Toast.makeText(context, "备注名称不超过6个字.",
							Toast.LENGTH_SHORT).show();
				} else {
					// Saving before finish means the list screen's onResume reads the new value.
					save();
					finish();
				}
			}
			break;
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Re-reads the stored map so other devices' nicknames are kept; an existing entry for this
	 * device is overwritten.
	 */
	private void save() {
		cache = new ObjectCache(context, "DEVICES");
		nicknameMap = cache.getObjectNew("DEVICESNICHENG", HashMap.class);
		if (nicknameMap == null) {
			nicknameMap = new HashMap<String, String>();
		}
		nicknameMap.put(username + "-" + ID, newNickname);
		cache.setObject("DEVICESNICHENG", nicknameMap);
	}
}

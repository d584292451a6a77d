/*
 * Shows a door-opening password passed in by the launching intent, lists the selected device names
 * below it, and lets the user pass the password to an SMS app. onCreate binds the views, reads the
 * "password" and "deviceSelcetNameList" extras, writes the expiry time and installs the list
 * adapter. onClick then either composes the SMS or closes the screen. The expiry shown is fixed
 * when the screen is created, twelve hours after that moment, and the SMS text states the same
 * twelve-hour window.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.common.ObjectCache;
import com.meltavel.ic.app.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class SendOpenPwdActivity extends BaseActivity{

	private TextView titleView;
	@ViewInject(R.id.rl_back)
	private RelativeLayout backButton;
	@ViewInject(R.id.tv_time)
	private TextView timeView;
	/**
	 * Holds the password text; onClick reads it back from this view rather than from the intent,
	 * so what is sent is what is displayed.
	 */
	private TextView pwdView;
	/**
	 * Backs the list adapter by index; getCount and getView read it directly, so it must be set
	 * before the list is first drawn.
	 */
	private ArrayList<String> deviceNames;
	@ViewInject(R.id.mima_listview)
	private ListView listView;
	private Context context;
	private SharedPreferences prefs;
	private String username;
	private ObjectCache deviceStore;
	private HashMap<String, String> roomNicknames;
	private TextView sendButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_openpwd);
		context = this;
		// Injection fills the annotated fields, so it has to run before backButton, timeView or
		// listView are touched.
		ViewUtils.inject(this);
		
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.rl_title).findViewById(R.id.title);
		titleView.setText("开门密码"); 
		sendButton = (TextView) findViewById(R.id.send_openpwd);
		pwdView    = (TextView) findViewById(R.id.mima);
		sendButton.setText("发送开门密码");
		sendButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		String openPwd = intent.getStringExtra("password");
		// Set before initDeviceList so the adapter's getCount has a list to size.
		deviceNames = intent.getStringArrayListExtra("deviceSelcetNameList");
		LogUtils.i(openPwd+"openPwd");
		pwdView.setText(openPwd);
		getTime();
		initDeviceList();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so values changed while this screen was in the background are
		// read again.
		prefs = context.getSharedPreferences("user_info", MODE_PRIVATE);
		username = prefs.getString("username", "");
		deviceStore = new ObjectCache(context, "DEVICES");
		roomNicknames = deviceStore.getObjectNew("DEVICESNICHENG", HashMap.class);	
		LogUtils.i(username+"---------roomAddress");
	}

	private void initDeviceList() {
		
		listView.setAdapter(new BaseAdapter() {
			
			@Override
			public long getItemId(int arg0) {
				return 0;
			}
			
			@Override
			public Object getItem(int arg0) {
				return null;
			}
			
			@Override
			public int getCount() {
				return deviceNames.size();
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				if(convertView == null){
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(SendOpenPwdActivity.this).inflate(R.layout.item_auth_list_detail, parent, false);
					viewHolder.nameView = (TextView) convertView.findViewById(R.id.sq_list_name_detail);
					convertView.setTag(viewHolder);
				}else{
					viewHolder = (ViewHolder) convertView.getTag();
				}
				
				viewHolder.nameView.setText(deviceNames.get(position));
				
				return convertView;
			}
		}); 

	}

	/**
	 * Formats the current time plus twelve hours in the device's default time zone; for example, a
	 * start at 15:00:00 shows 03:00:00 on the next day.
	 */
	public void getTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
		long curTimeLong = System.currentTimeMillis();
		// 12 * 60 * 60 * 1000 = 43,200,000 milliseconds, which fits in an int before being added
		// to the long.
		curTimeLong += (12 * 60 * 60 * 1000);
		Date curDate = new Date(curTimeLong);
		String str = formatter.format(curDate);
		timeView.setText(str + "后密码失效");
	}

	public class ViewHolder {
		public TextView nameView;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_openpwd:
			TelephonyManager telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			String simSerialNumber =telephonyManager.getSimSerialNumber();
			// A null or empty SIM serial is treated as no SIM, and only a toast is shown.
			if(simSerialNumber!=null&&!"".equals(simSerialNumber)){
				String content = "开门密码：" + pwdView.getText().toString().trim() + "有效时间为12小时" ;
				// The "smsto:" URI carries no recipient, so the user picks one in the SMS app; the
				// body travels in the "sms_body" extra.
				Intent intent = new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"));
				intent.putExtra("sms_body", content);
				startActivity(intent);
			}else{
				Toast.makeText(SendOpenPwdActivity.this, "请先插入SIM卡！", Toast.LENGTH_SHORT).show(); 
			}
			
			break;
		case R.id.rl_back:
			finish();
			break;

		default:
			break;
		}
		
	}
}

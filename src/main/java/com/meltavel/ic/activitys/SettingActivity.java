/*
 * Main settings screen: shows the signed-in user's name and login, the app version, and a set of
 * on/off rows plus links to sub-pages. Each on/off row is an ImageView whose selected state marks
 * the option as on; initStatus seeds those states from ContextManager.GetStatus, and toggleSetting
 * flips a state and writes it into the "SETTING" map kept by ObjectCache. The do-not-disturb row
 * uses the login name as its key, while the others use fixed keys such as "KAIJI" or "WIFI". The
 * exit row logs out of the SDK, closes every activity tracked by AppManager and opens the login
 * screen.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.common.AppManager;
import com.meltavel.ic.common.ObjectCache;
import com.meltavel.ic.common.ContextManager;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.app.ECSdkManager;

import java.util.HashMap;

public class SettingActivity extends BaseActivity {
	
	private TextView titleView;
	
	@ViewInject(R.id.rl_back)
	private  RelativeLayout backButton;

	private  RelativeLayout ysbLayout;
	private  RelativeLayout mdrLayout;
	private  RelativeLayout xgPwdLayout;
	private  RelativeLayout tkfwLayout;
	private  RelativeLayout yjfkLayout;
	private  RelativeLayout lxkfLayout;
	private  RelativeLayout aboutLayout;
	private  RelativeLayout kaijiLayout;
	private  RelativeLayout serverLayout;
	private  RelativeLayout versionLayout;
	private  RelativeLayout wifiLayout;
	
	private  RelativeLayout layout3g;
	private  RelativeLayout layout4g;
	
	private  Context context;
	
	private  ImageView mdrImg;
	private  ImageView kaijiImg;
	private  ImageView serverImg;
	private  ImageView versionImg;
	private  ImageView wifiImg;
	private  ImageView img3g;
	private  ImageView img4g;
	
	@ViewInject(R.id.user_nicheng)
	private TextView nicknameView;
	@ViewInject(R.id.user_phone)
	private TextView phoneView;
	@ViewInject(R.id.set_version)
	private TextView versionView;
	@ViewInject(R.id.tv_about)
	private TextView aboutView; //关于
	@ViewInject(R.id.exit)
	private LinearLayout exitLayout;
	
	private SharedPreferences prefs;
	private String userName;

	/**
	 * Key-to-flag map; initStatus creates an empty one, but toggleSetting replaces it with
	 * whatever the store returns before each write.
	 */
	private HashMap<String,Boolean> statusMap;
	
	private ObjectCache settingStore;
	/**
	 * Login name from the "username" preference; it is also the storage key for the do-not-disturb
	 * flag.
	 */
	String loginName;

	private ContextManager manager;

	private ContextManager statusManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Must run before backButton is used and before initViews touches nicknameView, phoneView,
		// versionView, aboutView or exitLayout.
		ViewUtils.inject(this);
		backButton.setOnClickListener(this);
		
		initViews();
		
		// Runs after initViews because it needs the ImageViews, context and loginName that
		// initViews sets.
		initStatus();
		
	}

	private void initViews() {
		context = SettingActivity.this;
		manager = new ContextManager(context);
		
		View view = findViewById(R.id.rl_title);
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(R.string.set);
		
		prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		// "userName" and "username" are distinct keys because case matters; they are read as the
		// display name and the login name, and each falls back to an empty string.
		userName = prefs.getString("userName", "");
		loginName = prefs.getString("username", "");
		nicknameView.setText(userName);
		phoneView.setText(loginName);
		
		// Appends to the label text from the layout, so this must run only once; a second call
		// would append the version again.
		versionView.setText(versionView.getText().toString()
				+"\t\t"+ContextManager.getAppVersionName(context));
		
		aboutView.setText("关于智慧社区"); //关于
		
		ysbLayout = (RelativeLayout) findViewById(R.id.setting_ysb);
		ysbLayout.setOnClickListener(this);
		mdrLayout = (RelativeLayout) findViewById(R.id.setting_mdr);
		mdrLayout.setOnClickListener(this);
		mdrImg  = (ImageView) findViewById(R.id.imgMDR);
		
		xgPwdLayout = (RelativeLayout) findViewById(R.id.setting_xgPwd);
		xgPwdLayout.setOnClickListener(this);
		tkfwLayout = (RelativeLayout) findViewById(R.id.setting_tkfw);
		tkfwLayout.setOnClickListener(this);
		yjfkLayout = (RelativeLayout) findViewById(R.id.setting_yjfk);
		yjfkLayout.setOnClickListener(this);
		lxkfLayout = (RelativeLayout) findViewById(R.id.setting_lxkf);
		lxkfLayout.setOnClickListener(this);
		aboutLayout = (RelativeLayout) findViewById(R.id.setting_about);
		aboutLayout.setOnClickListener(this);
		exitLayout.setOnClickListener(this);
		
		kaijiLayout = (RelativeLayout) findViewById(R.id.setting_kaijirunning);
		kaijiLayout.setOnClickListener(this);
		kaijiImg    = (ImageView) findViewById(R.id.kaijirunning_img);
		
		serverLayout = (RelativeLayout) findViewById(R.id.setting_server);
		serverLayout.setOnClickListener(this);
		serverImg    = (ImageView) findViewById(R.id.set_server_img);
		
		versionLayout = (RelativeLayout) findViewById(R.id.setting_version);
		versionLayout.setOnClickListener(this);
		versionImg    = (ImageView) findViewById(R.id.newVersion_img);
		
		wifiLayout = (RelativeLayout) findViewById(R.id.setting_wifi);
		wifiLayout.setOnClickListener(this);
		wifiImg    = (ImageView) findViewById(R.id.wifi_img);
		
		layout3g = (RelativeLayout) findViewById(R.id.setting_3g);
		layout3g.setOnClickListener(this);
		img3g    = (ImageView) findViewById(R.id.img_3g);
		
		layout4g = (RelativeLayout) findViewById(R.id.setting_4g);
		layout4g.setOnClickListener(this);
		img4g    = (ImageView) findViewById(R.id.img_4g);
		
	}

	
	private void initStatus(){
		statusManager = new ContextManager(context);
		statusMap = new HashMap<String, Boolean>();
	     
		settingStore = new ObjectCache(context, "SETTING");
		
		kaijiImg.setSelected(statusManager.GetStatus("KAIJI"));
		serverImg.setSelected(statusManager.GetStatus("SERVER"));
		versionImg.setSelected(statusManager.GetStatus("VERSION"));
		wifiImg.setSelected(statusManager.GetStatus("WIFI"));	  
		img3g.setSelected(statusManager.GetStatus("3G"));		
		img4g.setSelected(statusManager.GetStatus("4G"));
		// The do-not-disturb state is keyed by loginName, so each login reads its own flag.
		mdrImg.setSelected(statusManager.GetStatus(loginName));
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.setting_mdr:
			//免打扰
			toggleSetting(mdrImg,loginName);
			break;
		case R.id.setting_ysb:
			Intent intent = new Intent(context, SettingYSBActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_xgPwd:
			Intent intent2 = new Intent(context, SettingXGPwdActivity.class);
			startActivity(intent2);
			break;
		case R.id.setting_kaijirunning:
			//开机自动运行
			toggleSetting(kaijiImg,"KAIJI");
			break;
		case R.id.setting_server:
			//后台运行
			toggleSetting(serverImg,"SERVER");
			
			break;
		case R.id.setting_version:
			//新版本提示
			toggleSetting(versionImg,"VERSION");
			
			break;
		case R.id.setting_wifi:
			//WiFi提示
			toggleSetting(wifiImg,"WIFI");
			
			break;
		case R.id.setting_3g:
			//3g提示
			toggleSetting(img3g,"3G");
			
			break;
		case R.id.setting_4g:
			//4g提示
			toggleSetting(img4g,"4G");
			
			break;
		case R.id.setting_tkfw:
			Intent intent3 = new Intent(context, SettingTKFWActivity.class);
			startActivity(intent3);
			break;
		case R.id.setting_yjfk:
			Intent intent4 = new Intent(context, SettingYJFKActivity.class);
			startActivity(intent4);
			break;
		case R.id.setting_lxkf:
			Intent intent5 = new Intent(context, SettingLXKFActivity.class);
			startActivity(intent5);
			break;
		case R.id.setting_about:
			Intent intent6 = new Intent(context, SettingAboutActivity.class);
			startActivity(intent6);
			break;
		// Logout happens first, then all activities tracked by AppManager are finished, and
		// LoginActivity is started afterwards from this activity.
		case R.id.exit:
			AppManager appManager = AppManager.getAppManager();
			ECSdkManager.getInstance().logOut();
			appManager.finishAllActivity();
			Intent intent7 = new Intent(SettingActivity.this,LoginActivity.class);
			startActivity(intent7);
		break;
		case R.id.rl_back:
			finish();
			break;

		default:
			break;
		}
	}

	
	/**
	 * Reads the whole "SETTING" map, flips the view's selected state, stores the new value under
	 * key and writes the whole map back, so other keys are kept. For example, with {"WIFI"=true}
	 * stored and img4g not selected, tapping the 4G row selects it and saves {"WIFI"=true,
	 * "4G"=true}.
	 */
	private void toggleSetting(ImageView imageview,String key){
		
		statusMap = settingStore.getObject("SETTING", HashMap.class);
		// The value written is the inverse of the view's current selected state; the stored map is
		// not consulted to decide it.
		if(imageview.isSelected()){
			imageview.setSelected(false);
			// A null result means no map has been saved yet; a fresh map holding only this key is
			// created and saved.
			if(statusMap==null){
				statusMap = new HashMap<String, Boolean>();
				statusMap.put(key, false);
				settingStore.setObject("SETTING", statusMap);
			}else{
				statusMap.put(key, false);
				settingStore.setObject("SETTING", statusMap);
			}
		}else{
			imageview.setSelected(true);
			if(statusMap==null){
				statusMap = new HashMap<String, Boolean>();
				statusMap.put(key, true);
				settingStore.setObject("SETTING", statusMap);
			}else{
				statusMap.put(key, true);
				settingStore.setObject("SETTING", statusMap);
			}
		}
		LogUtils.i(statusMap+"-------settingStatus");
		
	}


}

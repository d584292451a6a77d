/*
 * Contact-support screen: tapping the phone row opens a dialog whose "呼叫" button places a call,
 * and the other row opens GuanWangActivity. The number dialed is the text of the kf_PhoneNum view,
 * and both it and the SIM serial are read once in onCreate. A call is attempted only when that
 * serial is non-null and non-empty; otherwise a toast asks for a SIM card.
 */
package com.meltavel.ic.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;

public class SettingLXKFActivity extends BaseActivity {

	private TextView titleView;
	private RelativeLayout phoneLayout;
	private RelativeLayout guanwangLayout;
	private String phoneNum;
	private TextView phoneNumView;
	private Context context;
	@ViewInject(R.id.rl_back)
	private RelativeLayout backButton;
	private String simSerial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_lxkf);
		context = this;
		
		View view = findViewById(R.id.rl_title);
		// Injection runs before backButton gets its listener, while the title view is looked up
		// separately inside the rl_title container.
		ViewUtils.inject(this);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("联系客服");
		
		phoneLayout = (RelativeLayout) findViewById(R.id.kfPhone);
		phoneLayout.setOnClickListener(this);
		guanwangLayout = (RelativeLayout) findViewById(R.id.guanwang);
		guanwangLayout.setOnClickListener(this);
		phoneNumView = (TextView) findViewById(R.id.kf_PhoneNum);
		// Trimmed so spaces around the number in the layout text do not end up in the tel: URI.
		phoneNum  = phoneNumView.getText().toString().trim();
		
		TelephonyManager telephonyManager=(TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
		// Read only here, so a SIM inserted while this screen is open is not seen until the
		// activity is created again.
		simSerial =telephonyManager.getSimSerialNumber();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.kfPhone:
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);  
            alt_bld
            	 .setTitle("客服电话:"+"000-00000000")
                 .setIcon(android.R.drawable.ic_dialog_info)
                 .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {    
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  	
                        	if(simSerial!=null&&!"".equals(simSerial)){
                        		// ACTION_CALL places the call directly instead of opening the
                        		// dialer with the number filled in.
                        		Intent intent = new Intent(Intent.ACTION_CALL,Uri  
                                        .parse("tel:" + phoneNum));  
                                startActivity(intent);
                        	}else{
                        		Toast.makeText(context, "请先插入SIM卡！", Toast.LENGTH_SHORT).show(); 
                        	}
                        	
                        }  
                    })  
                    .setNegativeButton("取消",new DialogInterface.OnClickListener() {    
                        @Override  
                        public void onClick(DialogInterface dialog, int which) {  
                        }    
                    }).show();

			break;
		case R.id.guanwang:
			Intent intentGuanwang = new Intent(context,GuanWangActivity.class);
			startActivity(intentGuanwang);
			break;
		default:
			break;
		}
	}

}

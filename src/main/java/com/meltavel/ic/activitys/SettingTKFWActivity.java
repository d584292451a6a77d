/*
 * Shows the terms-and-services page with two rows: rl_xy opens UserXieYiActivity and rl_mzsm opens
 * UserStatementActivity, while the title-bar back button finishes the screen.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;

public class SettingTKFWActivity extends BaseActivity{

	private TextView titleView;
	private Context context;
	private RelativeLayout xyLayout; 
	private RelativeLayout mzsmLayout; 
	
	@ViewInject(R.id.rl_back)
	private RelativeLayout backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_tkfw);
		context = this;
		
		View view = findViewById(R.id.rl_title);
		// Injection fills backButton, so it must come before its click listener is set.
		ViewUtils.inject(this);
		backButton.setOnClickListener(this);
		
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("条款与服务");
		initLayouts();
	}
	
	/**
	 * Wires the two rows to this activity's onClick after onCreate has set context, which the row
	 * handlers use to build their intents.
	 */
	private void initLayouts() {
		xyLayout = (RelativeLayout) findViewById(R.id.rl_xy);
		xyLayout.setOnClickListener(this);
		mzsmLayout = (RelativeLayout) findViewById(R.id.rl_mzsm);
		mzsmLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// IDs other than the three handled fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_xy:
			Intent intent = new Intent(context, UserXieYiActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_mzsm:
			Intent intent1 = new Intent(context, UserStatementActivity.class);
			startActivity(intent1);
			break;

		default:
			break;
		}
		
	}

}

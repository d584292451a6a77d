/*
 * Shows a fixed about page whose text view opens GuanWangActivity when tapped, and whose title-bar
 * back button closes the page.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;

public class SettingAboutActivity extends BaseActivity {

	private TextView titleView;
	private Context context;
	private TextView aboutView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		context = this;
		// The back button is looked up inside the title bar view, the same container that holds
		// the title text.
		View view = findViewById(R.id.rl_title);
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("关于智慧社区");
		aboutView = (TextView) findViewById(R.id.tv_about);
		aboutView.setOnClickListener(this);
		view.findViewById(R.id.rl_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_about:
			// context is this activity, so GuanWangActivity is started on top of it in the current
			// task.
			Intent intent = new Intent(context,GuanWangActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_back:
			finish();
			break;

		default:
			break;
		}

	}
}

/*
 * Shows a static user-agreement screen. It sets the title and fills a text view with
 * R.string.tiaokuan at size 18. Tapping the back layout finishes the activity.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;

/**
 * 服务协议
 */
public class UserXieYiActivity extends BaseActivity {

	private TextView titleText;
	
	private Context context;
	
	@ViewInject(R.id.rl_back)
	private RelativeLayout backLayout;
	private TextView agreementText;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_tiaokuan);
		// Must run before backLayout is used below, since the field stays null until it is
		// injected.
		ViewUtils.inject(this);
		context=this;
		View view = findViewById(R.id.rl_title);
		backLayout.setOnClickListener(this);
		titleText = (TextView) view.findViewById(R.id.title);
		titleText.setText("智慧社区用户协议");
		initAgreement();
	}

	private void initAgreement() {
		agreementText = (TextView) findViewById(R.id.tv_tiaokuan);
		agreementText.setText(R.string.tiaokuan);	
		// With no unit given, the 18 is in scaled pixels and follows the system font scale.
		agreementText.setTextSize(18);
	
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

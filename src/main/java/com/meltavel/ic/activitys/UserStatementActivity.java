/*
 * Shows a static disclaimer screen. It sets the title and fills a text view with the string
 * resource R.string.mianz at size 18. The back layout closes the activity.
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

public class UserStatementActivity extends BaseActivity {

	private TextView titleText;
	private TextView statementText;
	
	@ViewInject(R.id.rl_back)
	private RelativeLayout backLayout;
	private Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_mianz);
		context=this;
		// Must come before backLayout is used two lines below, since injection assigns that field.
		ViewUtils.inject(this);
		View view = findViewById(R.id.rl_title);
		backLayout.setOnClickListener(this);
		titleText = (TextView) view.findViewById(R.id.title);
		titleText.setText("授权管理免责声明");
		initStatement();
	}

	private void initStatement() {
		statementText = (TextView) findViewById(R.id.tv_mianz);
		statementText.setText(R.string.mianz);	
		// With no unit given, setTextSize treats 18 as scaled pixels, so the size follows the
		// user's font scale.
		statementText.setTextSize(18);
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

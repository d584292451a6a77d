/*
 * Shows one notice that InfoNoticeActivity passes in the Intent under "infoNotice_Model", filling
 * the title, department, time and message views. The back area closes the screen.
 */
package com.meltavel.ic.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.models.InfoNotice_Model;

public class InfoNoticeDetailsActivity extends BaseActivity {

	@ViewInject(R.id.rl_back)
	private RelativeLayout backLayout;
	@ViewInject(R.id.title)
	private TextView titleView;
	
	@ViewInject(R.id.ind_tv_title)
	private TextView titleText;
	@ViewInject(R.id.ind_tv_department)
	private TextView departmentText;
	@ViewInject(R.id.ind_tv_time)
	private TextView timeText;
	@ViewInject(R.id.ind_tv_message)
	private TextView messageText;
	
	private InfoNotice_Model notice;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.info_notice_details);
		ViewUtils.inject(this);
		
		// The notice must be read before initViews, which dereferences it for every text field.
		notice = (InfoNotice_Model) getIntent().getSerializableExtra("infoNotice_Model");
		
		initViews();
	}

	private void initViews() {
		titleView.setText("公告内容");
		backLayout.setOnClickListener(this);

		titleText.setText(notice.getTitle());
		departmentText.setText(notice.getDepartment());
		timeText.setText(notice.getTime());
		messageText.setText(notice.getMessage());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}
}

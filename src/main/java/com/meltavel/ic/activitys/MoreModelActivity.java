/*
 * Shows a grid of five module names and opens the matching activity when one is tapped, and the
 * back area finishes the screen. The names are ordered differently from MainActivity's grid, so
 * openModel maps positions in its own order.
 */
package com.meltavel.ic.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.adapter.ModuleGridAdapter;
import com.meltavel.ic.app.BaseActivity;

/**
 * 
 * 更多模块页面
 * 
 */
public class MoreModelActivity extends BaseActivity {
	@ViewInject(R.id.rl_back)
	private RelativeLayout backLayout;
	@ViewInject(R.id.title)
	private TextView titleText;
	@ViewInject(R.id.mm_gv_model)
	private GridView modelGrid;
	private ModuleGridAdapter adapter;
	private Intent intent;
	/**
	 * Grid order. openModel's position checks must follow it; for example, position 0 opens
	 * TheVideoActivity.
	 */
	String[] modelNames = { "门口视频", "访客留影", "开门密码", "授权管理", "信息公告" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_model);
		ViewUtils.inject(this);
		initViews();
	}

	private void initViews() {
		titleText.setText("更多模块");
		backLayout.setOnClickListener(this);
		// 模块列表
		adapter = new ModuleGridAdapter(this, modelNames);
		modelGrid.setAdapter(adapter);
		modelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				openModel(position);
			}
		});

	}

	/**
	 *
	 * 根据点击的模块，跳转到相应页面
	 *
	 * @param modelType
	 */
	protected void openModel(int modelType) {
		// Positions outside 0 to 4 start nothing.
		if (modelType == 1) {
			intent = new Intent(this, VisitorsPhotosActivity.class);
			startActivity(intent);
		}
		if (modelType == 2) {
			intent = new Intent(this, PwdOpenActivity.class);
			startActivity(intent);
		}
		if (modelType == 3) {
			intent = new Intent(this, AuthorizeActivity.class);
			startActivity(intent);
		}
		if (modelType == 4) {
			intent = new Intent(this, InfoNoticeActivity.class);
			startActivity(intent);
		}
		if (modelType == 0) {
			intent = new Intent(this, TheVideoActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// rl_back is the only click that is handled.
		case R.id.rl_back:
			finish();
			break;

		default:
			break;
		}
	}

}

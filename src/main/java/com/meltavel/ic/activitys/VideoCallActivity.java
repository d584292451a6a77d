/*
 * Places a video call to the account in the "username" extra and shows its progress: onCreate
 * shows the name and starts the call with this screen as listener, after which onCallStateChanged
 * rewrites the status line; the hang-up button ends the call and closes the screen.
 */
package com.meltavel.ic.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMCallManager;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;

/**
 * 聊天服务器视频通话页面：拨打对方账号，显示对方和通话状态
 */
public class VideoCallActivity extends BaseActivity implements EMCallManager.CallStateListener {
	private TextView nickText;
	private TextView callStateText;
	private Button hangupButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_call);

		nickText = (TextView) findViewById(R.id.tv_nick);
		callStateText = (TextView) findViewById(R.id.tv_call_state);
		hangupButton = (Button) findViewById(R.id.btn_hangup_call);
		hangupButton.setOnClickListener(this);

		String username = getIntent().getStringExtra("username");
		nickText.setText(username);
		// Passing this as the listener routes CONNECTING, RINGING and DISCONNECTED into the status
		// text; any other state leaves the text as it was.
		EMCallManager.getInstance().makeVideoCall(username, this);
	}

	@Override
	public void onCallStateChanged(EMCallManager.CallState state) {
		switch (state) {
		case CONNECTING:
			callStateText.setText("正在连接对方...");
			break;
		case RINGING:
			callStateText.setText("等待对方接听...");
			break;
		case DISCONNECTED:
			callStateText.setText("通话已结束");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hangup_call:
			// 挂断并关闭页面
			EMCallManager.getInstance().endCall();
			finish();
			break;

		default:
			break;
		}
	}
}

/*
 * Test screen for video calls through the chat SDK: the user enters an account and password to log
 * in, then the account to call. Login runs asynchronously and on success loads the local groups
 * and conversations. The call button checks the connection and opens VideoCallActivity for an
 * outgoing call.
 */
package com.meltavel.ic.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;

public class SelectVideoActivity extends BaseActivity {
	private EditText accountEdit;
	private EditText passwordEdit;
	private EditText toUserEdit;
	private Button videoCallButton;
	private Button loginButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_video);
		
		accountEdit = (EditText) findViewById(R.id.et_myself);
		passwordEdit = (EditText) findViewById(R.id.et_mypassword);
		toUserEdit = (EditText) findViewById(R.id.et_youself);
		videoCallButton = (Button) findViewById(R.id.btn_seltecVideo);
		loginButton = (Button) findViewById(R.id.btn_mlogin);
		videoCallButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mlogin:
			login2();
			break;
		case R.id.btn_seltecVideo:
			startVideoCall();
			break;
		}
	}
	
	private void login2() {
		final String currentUsername=accountEdit.getText().toString();
		String currentPassword=passwordEdit.getText().toString();
		
		// Login is attempted only when both fields are non-empty; otherwise a long toast asks for
		// them.
		if(!TextUtils.isEmpty(currentUsername)&&!TextUtils.isEmpty(currentPassword)){
			EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

				@Override
				public void onSuccess() {
					// The callback can arrive off the main thread, so the loading and the toast
					// are posted to the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							// 加载所有本地群和会话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							Toast.makeText(SelectVideoActivity.this, "登陆聊天服务器成功",
									Toast.LENGTH_SHORT).show();
							Log.e("TAG", "登陆聊天服务器成功！");
						}
					});
				}

				@Override
				public void onProgress(int progress, String status) {
					Log.e("TAG", "登陆聊天服务器中 progress:" + progress + " status:"
							+ status);

				}

				@Override
				public void onError(int code, final String message) {
					// Failures are only logged; no toast is shown, since this callback does not
					// switch to the UI thread.
					Log.e("TAG", "登陆聊天服务器失败！" + code + "：：" + message);
				}
			});
		}else{
			Toast.makeText(getApplicationContext(), "账号或密码不能为空！",
					Toast.LENGTH_LONG).show();
		}
	}
	
	private void startVideoCall() {
		// A call needs a live connection, which the login above sets up.
		if (!EMChatManager.getInstance().isConnected()) {
			Toast.makeText(SelectVideoActivity.this, "未连接到服务器", Toast.LENGTH_SHORT).show();
		} else {
			String toUser = toUserEdit.getText().toString();
			if(TextUtils.isEmpty(toUser)){
				Toast.makeText(SelectVideoActivity.this, "请填写接受方账号", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent(SelectVideoActivity.this, VideoCallActivity.class);
				intent.putExtra("username", toUser);
				// isComingCall set to false marks the call as outgoing, and "username" names the
				// account to call.
				intent.putExtra("isComingCall", false);
				startActivity(intent);
			}
		}
	}
}

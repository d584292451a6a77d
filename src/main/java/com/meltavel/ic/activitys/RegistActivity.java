/*
 * Second registration step: collects a nickname, the SMS code and a password typed twice, then
 * registers the phone number passed in by the previous screen. onCreate starts a 60-second
 * countdown at once; during it the resend button is hidden and the remaining seconds are shown
 * instead, and when it ends the button returns. Resend posts the phone to the verification
 * endpoint and restarts the countdown on success. Register runs checkInput first and, when the
 * server accepts, opens LoginActivity and closes this screen.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.common.HttpManager;

public class RegistActivity extends BaseActivity implements HttpManager.HttpCallback{
	@ViewInject(R.id.regist_name)
	private EditText nameEdit;
	@ViewInject(R.id.code)
	private EditText codeEdit;
	@ViewInject(R.id.pwd_one)
	private EditText pwdEdit;
	@ViewInject(R.id.pwd_two)
	private EditText pwdConfirmEdit;
	@ViewInject(R.id.yanjing)
	private ImageView confirmEyeIcon;
	@ViewInject(R.id.yanjing_one)
	private ImageView pwdEyeIcon;
	@ViewInject(R.id.cxSend)
	private Button sendCodeButton;
	@ViewInject(R.id.sure_regist)
	private TextView registButton;
	@ViewInject(R.id.rl_back)
	private RelativeLayout backLayout;
	@ViewInject(R.id.time_60)
	private TextView countdownText;
	private HttpManager netRequest;
	private String phone;
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_setpwd);
		context = this;
		ViewUtils.inject(this);
		// Used both for resending the code and in the register request.
		phone = getIntent().getStringExtra("phone");
		backLayout.setOnClickListener(this);
		registButton.setOnClickListener(this);
		confirmEyeIcon.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		pwdEyeIcon.setOnClickListener(this);
		
		
		// Started here because the previous screen has just requested a code, so the first resend
		// is held back for 60 seconds.
		CodeCountDownTimer time = new CodeCountDownTimer(60*1000,1000);
		time.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cxSend://重新发送
			{
				netRequest = HttpManager.getInstance();
				JSONObject dataJsonObject = new JSONObject();
				dataJsonObject.put("phoneNumber", phone);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("data", dataJsonObject);
				
				// A separate anonymous callback is used so that a resend success restarts the
				// timer instead of running this activity's onSuccess, which would jump to the
				// login screen.
				netRequest.send(context, "person/verification",
						"正在获取验证码...", true, jsonObject.toJSONString(),new HttpManager.HttpCallback() {
							
							@Override
							public void onSuccess(String result) {
								// The resend button is only visible again after the previous
								// timer's onFinish, so a new timer does not overlap a running one.
								CodeCountDownTimer time = new CodeCountDownTimer(60*1000,1000);
								time.start();
							}
							
							@Override
							public void onFailure() {
								
							}
						});
			}
			break;
		case R.id.yanjing_one://密码的显示隐藏
			togglePasswordVisibility(pwdEyeIcon, pwdEdit);
			break;
		case R.id.yanjing://再次输入密码的显示隐藏
			togglePasswordVisibility(confirmEyeIcon, pwdConfirmEdit);
			break;
		case R.id.sure_regist://注册
			netRequest = HttpManager.getInstance();
			// Sent only when every local check passes; the body is
			// {"data":{"userName","password","code","phoneNumber"}}, with the text fields trimmed.
			if (checkInput()) {
				JSONObject dataJsonObject = new JSONObject();
				dataJsonObject.put("userName", nameEdit.getText().toString().trim());
				dataJsonObject.put("password", pwdEdit.getText().toString().trim());
				dataJsonObject.put("code", codeEdit.getText().toString().trim());
				dataJsonObject.put("phoneNumber", phone);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("data", dataJsonObject);
				
				netRequest.send(context, "person/register",
						"正在注册...", true, jsonObject.toJSONString(), this);
			}
			break;
		case R.id.rl_back:
			finish();
			break;
		}
	}
	/**
	 * 检查用户名密码等输入信息是否为空，是否正确
	 */
	private Boolean checkInput() {
		// Checks run in order and stop at the first failure, each with its own toast: code,
		// nickname, empty password, length, then match. Length is measured on the trimmed text and
		// must be 6 to 21, so 5 characters is too short, 22 is too long, and 6 and 21 pass.
		Boolean flag = false;
		String passWord=pwdEdit.getText().toString().trim();
		if(("").equals(codeEdit.getText().toString().trim())){
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		}else if(("").equals(nameEdit.getText().toString().trim())){
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
		}else if (passWord.equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else if (passWord.length() < 6) {
			Toast.makeText(this, "密码过短", Toast.LENGTH_SHORT).show();
		} else if (passWord.length() > 21) {
			Toast.makeText(this, "密码过长", Toast.LENGTH_SHORT).show();
		} else if (!pwdEdit.getText().toString().trim()
				.equals(pwdConfirmEdit.getText().toString().trim())) {
			Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}
	


	/**
	 * 密码显示或隐藏切换
	 */
	private void togglePasswordVisibility(ImageView img, EditText edit) {
		// A selected icon means the text is currently shown; each tap switches between visible and
		// masked password input.
		if (img.isSelected()) {
			edit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			img.setSelected(false);
		} else {
			img.setSelected(true);
			edit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
		// Changing the input type can move the cursor, so it is put back at the end of the text.
		edit.setSelection(edit.getText().length());
	}
	@Override
	public void onSuccess(String result) {
		// finish() removes this screen, so going back from login does not return to the filled-in
		// form.
		Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onFailure() {
		
	}
	
	//验证码倒计时的自定义类CountDownTimer
	class CodeCountDownTimer extends CountDownTimer{

		/**
		 * millisInFuture is the total length and countDownInterval the tick spacing, both in
		 * milliseconds; this activity uses 60000 and 1000.
		 */
		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Hides the countdown and brings back a clickable resend button.
			countdownText.setVisibility(View.GONE);
			sendCodeButton.setVisibility(View.VISIBLE);
			sendCodeButton.setClickable(true);
			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setVisibility(View.GONE);
			countdownText.setVisibility(View.VISIBLE);
			// Whole seconds by integer division: 45500 ms left shows "45s后重发".
			countdownText.setText(millisUntilFinished / 1000 + "s后重发");
			sendCodeButton.setClickable(false);
		}
	}
	
	
}

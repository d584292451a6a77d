/*
 * First registration step: checks the entered phone number, asks the server to send a verification
 * code to it, and on success opens RegistActivity with that number. The number is kept in a field
 * so the callback passes on the same value that was sent.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.common.HttpManager;
import com.meltavel.ic.common.PhoneUtils;

public class RegistGetCodeActivity extends BaseActivity implements HttpManager.HttpCallback{
	@ViewInject(R.id.rl_back)
	private RelativeLayout backLayout;
	@ViewInject(R.id.getCode)
	private TextView getCodeText;
	@ViewInject(R.id.phone)
	private EditText phoneEdit;
	private HttpManager netRequest;
	private Context context;
	private String phone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_getcode);
		context = this;
		ViewUtils.inject(this);
		backLayout.setOnClickListener(this);
		getCodeText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCode:
			phone = phoneEdit.getText().toString().trim();
			// PhoneUtils.isPhoneNumber decides the format; on a rejected number nothing is sent
			// and the user is told to check it.
			if (!PhoneUtils.isPhoneNumber(phone)) {
				Toast.makeText(context, "手机号格式不对，请核对", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			netRequest = HttpManager.getInstance();
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("phoneNumber", phone);
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("data", dataJsonObject);
			// Body is {"data":{"phoneNumber":...}}; this activity receives the reply through
			// onSuccess or onFailure.
			netRequest.send(context, "person/verification",
					"正在获取验证码...", true, jsonObject.toJSONString(), this);
			break;
		case R.id.rl_back:
			finish();
			break;
		}
	}
	
	@Override
	public void onSuccess(String result) {
		JSONObject jsonObject = JSON.parseObject(result);
		jsonObject.getString("code");
		Intent intent = new Intent(RegistGetCodeActivity.this, RegistActivity.class);
		// RegistActivity reads this "phone" extra for resending the code and for registering;
		// finish() then closes this step.
		intent.putExtra("phone", phone);
		startActivity(intent);
		finish();
	}

	@Override
	public void onFailure() {
		
	}
}

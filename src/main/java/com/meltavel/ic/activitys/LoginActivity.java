/*
 * Collects a phone number and password, checks them locally, and posts them to "person/login"
 * through HttpManager, which calls back onSuccess or onFailure on this activity. On success, the
 * response's session object and room list go into their own SharedPreferences files and the
 * credentials go into "user_info". The phone number is then used for a second login through
 * ECSdkManager, and only when that succeeds is MainActivity started and this screen finished. The
 * progress dialog taken from HttpManager after sending is dismissed by onFailure and by both SDK
 * login callbacks.
 */
package com.meltavel.ic.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.app.ECSdkManager;
import com.meltavel.ic.common.HttpManager;
import com.meltavel.ic.common.PhoneUtils;

/**
 * 
 * 登录页面
 * 
 **/
public class LoginActivity extends BaseActivity implements HttpManager.HttpCallback {
	/**
	 * Holds the "user_info" file. Its "username" key pre-fills the phone field here, is rewritten
	 * after a successful login, and is read by MainActivity.
	 */
	private SharedPreferences userPrefs;
	/**
	 * Assigned only inside saveSession and saveRoomInfo, which open their files again on each
	 * successful login.
	 */
	private SharedPreferences sessionPrefs;
	private SharedPreferences roomInfoPrefs;
	private EditText phoneNumInput;
	private EditText pwdInput;
	private TextView loginButton;
	private TextView forgotPwdText;
	private TextView titleText;
	InputMethodManager inputMethodManager;
	/**
	 * Clickable area around the eye icon. Clicks on it toggle the icon below and the password
	 * field's visibility.
	 */
	@ViewInject(R.id.img_yj)
	private LinearLayout yjLayout;
	@ViewInject(R.id.login_yj)
	private ImageView loginYjIcon;

	private Context context;

	@ViewInject(R.id.rl_back)
	private RelativeLayout backLayout;
	/**
	 * The title bar's right-hand text view, re-used on this screen as the register link.
	 */
	@ViewInject(R.id.voice_video_switch)
	private TextView voiceVideoSwitch;
	/**
	 * Dialog taken from HttpManager right after send so the callbacks can dismiss it. It is null
	 * until the first request is sent.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		ViewUtils.inject(this);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The shared title bar's back control is hidden on this screen but still gets the click
		// listener.
		backLayout.setVisibility(View.GONE);
		backLayout.setOnClickListener(this);

		voiceVideoSwitch.setVisibility(View.VISIBLE);
		voiceVideoSwitch.setText("注册");
		voiceVideoSwitch.setOnClickListener(this);
		yjLayout.setOnClickListener(this);
		phoneNumInput = (EditText) findViewById(R.id.PhoneNum);
		pwdInput = (EditText) findViewById(R.id.Pwd);
		loginButton = (TextView) findViewById(R.id.tv_login);
		loginButton.setOnClickListener(this);
		forgotPwdText = (TextView) findViewById(R.id.zhPwd);
		forgotPwdText.setOnClickListener(this);

		// The title text view lives inside the included title bar, so it is looked up through that
		// container.
		titleText = (TextView) findViewById(R.id.rl_title).findViewById(
				R.id.title);
		titleText.setText(R.string.login);

		// 判断登录后返回记录用户名
		userPrefs = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Pre-fills the last phone number saved by onSuccess; it is empty on first launch.
		phoneNumInput.setText(userPrefs.getString("username",""));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 
	 * 按钮点击事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_yj:// 隐藏眼睛
			// The icon's selected state is the only record of whether the password is currently
			// shown.
			togglePasswordVisibility(loginYjIcon, pwdInput);
			break;
		case R.id.tv_login:// 登录
			inputMethodManager.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			String phoneNum = phoneNumInput.getText().toString();
			String passWord = pwdInput.getText().toString();
			// Checks run in the order phone, empty, then length; only the first failing one shows
			// a toast, and nothing is sent. Length is measured before trimming, so 6 to 21
			// characters pass: 5 is too short and 22 too long.
			if (!PhoneUtils.isPhoneNumber(phoneNum)) {
				Toast.makeText(LoginActivity.this, "手机号不正确，请重新书写", Toast.LENGTH_SHORT).show();
			} else {
				if (passWord.equals("")) {
					Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
				} else if (passWord.length() < 6) {
					Toast.makeText(LoginActivity.this, "密码过短", Toast.LENGTH_SHORT).show();
				} else if (passWord.length() > 21) {
					Toast.makeText(LoginActivity.this, "密码过长", Toast.LENGTH_SHORT).show();
				} else {
					JSONObject dataJsonObject = new JSONObject();
					// Sent values are trimmed, so "  abc123" passes the length check as 8
					// characters but is sent as "abc123".
					dataJsonObject.put("phoneNumber", phoneNumInput.getText()
							.toString().trim());
					dataJsonObject.put("password", pwdInput.getText()
							.toString().trim());

					JSONObject jsonObject = new JSONObject();
					// The request body wraps the credentials under a "data" key:
					// {"data":{"phoneNumber":...,"password":...}}.
					jsonObject.put("data", dataJsonObject);
					HttpManager.getInstance().send(context,
							"person/login", "正在登录...", true,
							jsonObject.toJSONString(), this);
					// Read after send returns so the callbacks below can dismiss this request's
					// dialog.
					progressDialog = HttpManager.getInstance().getProgressDialog();
				}
			}
			break;
		case R.id.zhPwd:// 忘记密码
			// Opens the forgot-password screen without finishing this one, so back returns here.
			Intent intent = new Intent(this,ChangeMimaActivity.class);
			startActivity(intent);
			break;
		case R.id.voice_video_switch:
			Intent intent1 = new Intent(this,RegistGetCodeActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onSuccess(String result) {
		// The response must carry a "session" object and a "roomInfo" array, because saveSession
		// and saveRoomInfo use them directly.
		JSONObject jsonObject = JSON.parseObject(result);
		saveSession(jsonObject);
		saveRoomInfo(jsonObject);
		// 获取登录成功后的用户名
		String userName = jsonObject.getString("userName");
		// 登录成功后，将用户名，密码，用户名（非手机号）保存
		SharedPreferences.Editor editor = userPrefs.edit();
		// The phone number goes under "username" and the server's name under "userName"; the two
		// keys differ only by case.
		editor.putString("username",phoneNumInput.getText().toString().trim());
		editor.putString("userpwd", pwdInput.getText().toString().trim());
		editor.putString("userName", userName);
		editor.commit();
		LogUtils.i("***信息保存成功***");
		
		String phoneNumber = phoneNumInput.getText().toString();
		//开始初始化并登陆容联云
		LogUtils.i("***初始化并登陆容联***");
		LogUtils.i("获取登陆后的phoneNumber：" + phoneNumber);
		// Second login step. The dialog stays up until ECSdkManager reports back through this
		// callback.
		ECSdkManager.getInstance().init(context, phoneNumber, new ECSdkManager.LoginCallback() {
			@Override
			public void loginSuccess() {
				//登陆成功后进入
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing removes the login screen, so back from MainActivity does not return
				// here.
				finish();
			}

			@Override
			public void loginFaild() {
				//登陆失败后提示
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(LoginActivity.this, "登陆失败，请重新登陆！", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onFailure() {
		// An HTTP failure only closes the dialog; no message is shown here.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}
	/**
	 * 
	 * 存获取到的session数据
	 * 
	 * @param jsonObject
	 */
	private void saveSession(JSONObject jsonObject) {
		// Stores the "session" object, re-serialised as one JSON string, under key "session_info"
		// in the file of the same name.
		JSONObject session = jsonObject.getJSONObject("session");
		sessionPrefs = getSharedPreferences("session_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sessionPrefs.edit();
		editor.putString("session_info", session.toJSONString());
		editor.commit();
	}

	/**
	 * 
	 * 存房间信息
	 * 
	 * @param jsonObject
	 */
	private void saveRoomInfo(JSONObject jsonObject) {
		// Stores the whole "roomInfo" array as a JSON string, which MainActivity.onResume parses
		// back into RoomInfo objects.
		JSONArray roominfo = jsonObject.getJSONArray("roomInfo");
		roomInfoPrefs = getSharedPreferences("roominfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = roomInfoPrefs.edit();
		editor.putString("roominfo", roominfo.toJSONString());
		editor.commit();
	}

	/**
	 * 
	 * 密码的显示与隐藏
	 * 
	 * @param icon
	 *            眼睛图标
	 * @param etInput
	 *            密码输入框
	 */
	private void togglePasswordVisibility(ImageView icon, EditText etInput) {
		// Selected means the password is visible. The first tap selects the icon and shows the
		// text; the second tap hides it again.
		if (icon.isSelected()) {
			etInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			icon.setSelected(false);
		} else {
			icon.setSelected(true);
			etInput.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}

		// Changing the input type moves the cursor, so it is put back at the end of the text.
		etInput.setSelection(etInput.getText().length());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity hide the keyboard on press. Returning false leaves the
		// event unconsumed.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return false;
	}
}

/*
 * Lets a user reset a forgotten password by SMS code. Tapping the send-code button checks the
 * phone number, starts a 60-second SendCodeTimer that disables the button and shows the seconds
 * left, and asks the server to send a code. Submitting runs the local checks in a fixed order,
 * then posts phone, new password and code under "data"; on success the screen closes. The two eye
 * icons share togglePasswordVisibility, which keeps each field's shown or hidden state in its
 * icon's selected flag. onDestroy cancels any running timer so its callbacks stop updating the
 * button once the activity is gone.
 */
package com.meltavel.ic.activitys;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.common.HttpManager;
import com.meltavel.ic.common.HttpManager.HttpCallback;
import com.meltavel.ic.common.PhoneUtils;

/**
 * @功能：找回密码
 */
public class ChangeMimaActivity extends BaseActivity {

    @ViewInject(R.id.rl_back)
    private RelativeLayout backLayout;// 返回

    @ViewInject(R.id.title)
    private TextView titleView;

    @ViewInject(R.id.phoneNum)
    private EditText phoneNumEdit;// 输入手机号

    @ViewInject(R.id.code)
    private EditText codeEdit; // 输入验证码

    @ViewInject(R.id.time_60)
    private TextView sendCodeButton; // 发送验证码按钮

    @ViewInject(R.id.password)
    private EditText passwordEdit;// 第一次输入密码

    @ViewInject(R.id.img_yj1)
    private LinearLayout passwordToggleLayout;// 第一次显示密码

    @ViewInject(R.id.change_yj1)
    private ImageView passwordToggleIcon;// 第一次显示图标

    @ViewInject(R.id.surepassword)
    private EditText confirmPasswordEdit;// 再次输入密码

    @ViewInject(R.id.img_yj2)
    private LinearLayout confirmToggleLayout;// 显示密码
    
    @ViewInject(R.id.change_yj2)
    private ImageView confirmToggleIcon;// 显示密码图标

    @ViewInject(R.id.tv_xiugai)
    private TextView submitButton;// 提交按钮

    private SendCodeTimer time;// 60秒倒计时

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changpassword);
        // Every view field comes from @ViewInject and stays null until this call, so the title and
        // all listeners must be set after it.
        ViewUtils.inject(this);
        titleView.setText("找回密码");

        backLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        passwordToggleLayout.setOnClickListener(this);
        confirmToggleLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_back: // 返回
                finish();
                break;
            case R.id.time_60: // 获取验证码
                /**
                 *-------------------------加载获取验证码的数据----------------------------------
                 */
                String phoneNumString1 = phoneNumEdit.getText().toString();
                // 验证手机号
                if (!PhoneUtils.isPhoneNumber(phoneNumString1)) {
                    Toast.makeText(this, "手机号不正确，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 60秒倒计时
                time = new SendCodeTimer(60 * 1000, 1000);
                time.start();

                // 请求发送验证码
                JSONObject dataJsonObject1 = new JSONObject();
                dataJsonObject1.put("phoneNumber", phoneNumString1);

                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("data", dataJsonObject1);

                // The body has the form {"data": {"phoneNumber": ...}}; the message is only a
                // toast, and the countdown keeps running whatever the outcome.
                HttpManager.getInstance().send(this, "person/verification", "", true,
                        jsonObject1.toJSONString(), new HttpCallback() {

                    @Override
                    public void onSuccess(String result) {
                        Toast.makeText(ChangeMimaActivity.this, "获取验证码发送成功", Toast.LENGTH_LONG)
                                .show();
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(ChangeMimaActivity.this, "获取验证码发送失败", Toast.LENGTH_LONG)
                                .show();
                    }
                });

                break;
            case R.id.img_yj1:
                // 显示密码
                togglePasswordVisibility(passwordToggleIcon, passwordEdit);
                break;

            case R.id.img_yj2:
                // 确认显示密码
                togglePasswordVisibility(confirmToggleIcon, confirmPasswordEdit);
                break;
                
            case R.id.tv_xiugai:

                /**
                 *-------------------------加载修改密码的数据----------------------------------
                 */

                String phoneNumString = phoneNumEdit.getText().toString();
                String codeString = codeEdit.getText().toString();
                String passwordString = passwordEdit.getText().toString();
                String surepasswordString = confirmPasswordEdit.getText().toString();
                // 验证手机号
                if (!PhoneUtils.isPhoneNumber(phoneNumString)) {
                    Toast.makeText(this, "手机号不正确，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 验证验证码
                if (codeString.equals("")) {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 验证密码是否为空
                if (passwordString.equals("")) {
                    Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 密码不能小于6位验证
                if (passwordString.length() < 6) {
                    Toast.makeText(this, "新密码不能小于6位", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 验证确认密码
                if (!surepasswordString.equals(passwordString)) {
                    Toast.makeText(this, "确认密码不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                JSONObject dataJsonObject = new JSONObject();
                dataJsonObject.put("phoneNumber", phoneNumString);
                dataJsonObject.put("password", passwordString);
                dataJsonObject.put("code", codeString);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", dataJsonObject);

                HttpManager.getInstance().send(this, "person/recoverPW", "修改密码中...", true,
                        jsonObject.toJSONString(), new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Toast.makeText(ChangeMimaActivity.this, "修改密码成功", Toast.LENGTH_LONG).show();
                        // The screen closes only on success; on failure it stays open with the
                        // entered values kept, so the user can try again.
                        finish();
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(ChangeMimaActivity.this, "修改密码失败", Toast.LENGTH_LONG).show();
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // time is still null if a code was never requested, so there is nothing to cancel.
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * @Descrption 验证码倒计时
     */
    class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setText("获取验证码");
            // Runs when the 60 seconds run out and makes the button usable again for another
            // request.
            sendCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction; with 59500 ms left this shows "59s后重发".
            sendCodeButton.setText(millisUntilFinished / 1000 + "s后重发");
            sendCodeButton.setClickable(false);
        }
    }

    /**
     * @Descrption 控制密码是否显示
     */
    private void togglePasswordVisibility(ImageView imageView, EditText editText) {

        // The icon's selected flag is the only record of the state: selected means the text is
        // shown, so each tap flips the flag and the input type together.
        if (imageView.isSelected()) {

            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imageView.setSelected(false);
        } else {

            imageView.setSelected(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        // Puts the cursor after the last character so that typing goes on at the end after the
        // input type changes.
        editText.setSelection(editText.getText().length());
    }
}

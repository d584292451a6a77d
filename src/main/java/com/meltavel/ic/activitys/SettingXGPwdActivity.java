/*
 * Lets a signed-in user change their password. The "sure" button runs check() and checkPassword()
 * on the three fields, then posts the old and new passwords, together with the saved session, to
 * "person/changePassword" through HttpManager. This activity is the callback for that request:
 * onSuccess shows a toast and closes the screen. The two eye icons switch the new and confirmation
 * fields between hidden and visible text. The back row also closes the screen.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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

/**
 * 修改密码
 *
 */
public class SettingXGPwdActivity extends BaseActivity implements HttpManager.HttpCallback {

    private Context context;
    private TextView titleText;
    @ViewInject(R.id.rl_back)
    private RelativeLayout back;
    private TextView sure;
    private SharedPreferences preferences;
    private EditText oldPwd; // 原密码
    private EditText newPwd; // 新密码
    private EditText sureNewPwd; // 确认新密码
    private HttpManager httpManager; // http工具类
    private ImageView imgNewPwd;
    private ImageView imgSurePwd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_xgpwd);
        context = this;
        View title = findViewById(R.id.rl_title);
        titleText = (TextView) title.findViewById(R.id.title);
        titleText.setText("修改密码");
        // Must run before back.setOnClickListener, since back is only assigned through its
        // @ViewInject annotation and would still be null otherwise.
        ViewUtils.inject(this);
        back.setOnClickListener(this);
        sure = (TextView) findViewById(R.id.sure);
        sure.setOnClickListener(this);
        imgNewPwd = (ImageView) findViewById(R.id.img_1);
        imgNewPwd.setOnClickListener(this);
        imgSurePwd = (ImageView) findViewById(R.id.img_2);
        imgSurePwd.setOnClickListener(this);
        oldPwd = (EditText) findViewById(R.id.old_pwd);
        oldPwd.setHint("请输入老密码");
        newPwd = (EditText) findViewById(R.id.new_pwd);
        newPwd.setHint("请设置新密码");
        sureNewPwd = (EditText) findViewById(R.id.new_sure_pwd);
        sureNewPwd.setHint("请确认新密码");
        ViewUtils.inject(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_1:
                // The icon's selected state records whether the new password is currently visible:
                // a selected icon means visible, so a click hides the text and clears the state,
                // and the reverse on the other branch.
                if (imgNewPwd.isSelected()) {
                    newPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgNewPwd.setSelected(false);
                } else {
                    imgNewPwd.setSelected(true);
                    newPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                // Changing the input type can move the cursor, so it is put back after the last
                // character to let typing continue where it was.
                newPwd.setSelection(newPwd.getText().length());
                break;
            case R.id.img_2:
                // Same visible/hidden toggle as the img_1 case, applied to the confirmation field
                // and its own icon.
                if (imgSurePwd.isSelected()) {
                    sureNewPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgSurePwd.setSelected(false);
                } else {
                    imgSurePwd.setSelected(true);
                    sureNewPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                sureNewPwd.setSelection(sureNewPwd.getText().length());
                break;
            case R.id.sure:
                // check() fails, with one toast, on an empty old or new password, a trimmed new
                // length outside 6..21, or a confirmation that differs.
                if(!check()){
                    return;
                }
                // The session is stored as a JSON string under "session_info" and is parsed back
                // into an object, so the server receives it nested rather than as a quoted string.
                preferences = getSharedPreferences("session_info",
                        Context.MODE_PRIVATE);
                String ses = preferences.getString("session_info", "");
                // The request body has the form
                // {"data":{"oldPassword":..,"newPassword":..},"session":..}, and it carries the
                // trimmed values, the same ones check() validated.
                JSONObject data = new JSONObject();
                data.put("oldPassword", oldPwd.getText().toString().trim());
                data.put("newPassword", newPwd.getText().toString().trim());
                JSONObject request = new JSONObject();
                request.put("data", data);
                request.put("session", JSON.parse(ses));
                httpManager = HttpManager.getInstance();
                // Passing this makes onSuccess/onFailure below the receivers of the response.
                httpManager.send(context, "person/changePassword", "正在加载数据...",
                        true, request.toJSONString(), this);
                break;
            case R.id.rl_back:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, so at most one toast appears. For
     * example, "12345" fails as too short, while a 22-character new password fails as too long.
     * The old password only has to be non-blank.
     */
    private Boolean check() {
        Boolean result;
        if ("".equals(oldPwd.getText().toString().trim())) {
            Toast.makeText(this, "原密码不能为空", Toast.LENGTH_SHORT).show();
            result = false;
        } else if ("".equals(newPwd.getText().toString().trim())) {
            Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            result = false;
        } else if (newPwd.getText().toString().trim().length() < 6) {
            Toast.makeText(this, "新密码过短", Toast.LENGTH_SHORT).show();
            result = false;
        } else if (newPwd.getText().toString().trim().length() > 21) {
            Toast.makeText(this, "新密码过长", Toast.LENGTH_SHORT).show();
            result = false;
        }else {
            result = checkPassword();
        }
        return result;
    }
    /**
     * Both sides are trimmed before comparing, so "abc123 " and "abc123" count as equal.
     */
    private Boolean checkPassword() {
        Boolean result;
        if (newPwd.getText().toString().trim()
                .equals(sureNewPwd.getText().toString().trim())) {
            result = true;
        } else {
            Toast.makeText(context, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }
    @Override
    public void onSuccess(String result) {
        Toast.makeText(context, "密码修改成功！", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onFailure() {

    }

}

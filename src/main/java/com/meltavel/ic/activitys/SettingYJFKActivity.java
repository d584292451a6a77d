/*
 * Feedback screen with one text box. Pressing send with non-blank text shows a thank-you toast and
 * closes the screen. Blank or whitespace-only text keeps the screen open with a prompt toast. The
 * text itself is not passed to any other call here.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;

/**
 * 意见反馈
 *
 */
public class SettingYJFKActivity extends BaseActivity {
    private Context context;
    private TextView titleText;
    private TextView send;
    @ViewInject(R.id.rl_back)
    private RelativeLayout back;
    @ViewInject(R.id.editText)
    private EditText editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_yjfk);
        context = this;
        View title = findViewById(R.id.rl_title);
        // Injection fills back and editText, so it must come before back.setOnClickListener and
        // editText.setHint below.
        ViewUtils.inject(this);
        back.setOnClickListener(this);
        titleText = (TextView) title.findViewById(R.id.title);
        titleText.setText("意见反馈");
        send = (TextView) findViewById(R.id.tv_send);
        send.setOnClickListener(this);
        editText.setHint("请输入您宝贵的意见。。");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Trimming first means input made only of spaces takes the else branch and shows
                // the prompt.
                String s = editText.getText().toString().trim();
                if (s != null && !"".equals(s)) {
                    Toast.makeText(context, "提交成功。谢谢你", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(context, "请输入文字,如无意见请点击返回即可,谢谢.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }
}

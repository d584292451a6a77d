/*
 * Shows the authorization terms text. Tapping agree stores true under "agree" in the "agree"
 * preferences and closes the screen, and AddAuthorizeActivity reads that flag in its onResume.
 * Back closes the screen without writing anything.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;

public class AgreeTKActivity extends BaseActivity {
    @ViewInject(R.id.mianz)
    private TextView mianz;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    private TextView titleTextView;
    private TextView agreeButton;
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree_tk);

        ViewUtils.inject(this);
        rl_back.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.rl_title).findViewById(
                R.id.title);
        titleTextView.setText("授权条款");

        agreeButton = (TextView) findViewById(R.id.tv_agree);
        agreeButton.setOnClickListener(this);

        // Same file and key that AddAuthorizeActivity reads; this screen only ever writes true.
        prefs = getSharedPreferences("agree", Context.MODE_PRIVATE);
        mianz.setText(R.string.mianz);
        mianz.setTextSize(18);

    }

    // 点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_agree:
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("agree", true);
                // commit writes synchronously, so the flag is stored before finish returns to the
                // previous screen and its onResume reads it.
                editor.commit();
                finish();
                break;
            default:
                break;
        }
    }
}

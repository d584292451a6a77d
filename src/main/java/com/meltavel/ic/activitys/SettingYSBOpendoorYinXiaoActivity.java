/*
 * A sound-settings screen that reuses the key-wallet layout and title. Its switch reads and writes
 * the plain key "YINXIAO" with no username attached, unlike SettingYSBActivity. A tap on the sound
 * row flips the icon and saves the value in ObjectCache "SETTING" under "SETTING". The back row
 * closes the screen. The navigation cases in onClick all open SettingYSBManagerActivity.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.common.ContextManager;
import com.meltavel.ic.common.ObjectCache;

import java.util.HashMap;

public class SettingYSBOpendoorYinXiaoActivity extends BaseActivity {
    private Context context;
    private TextView titleText;
    private TextView manager;
    @ViewInject(R.id.yinxiao_kg)
    private ImageView yinxiao_kg;
    @ViewInject(R.id.rl_YS_manager)
    private RelativeLayout rl_YS_manager;
    @ViewInject(R.id.ys_yinxiao)
    private RelativeLayout ys_yinxiao;
    @ViewInject(R.id.rl_back)
    private RelativeLayout back;

    private ContextManager contextManager;
    private ObjectCache cache;
    private HashMap<String, Boolean> hashMap;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_yaoshibao);
        context = this;
        View title = findViewById(R.id.rl_title);
        titleText = (TextView) title.findViewById(R.id.title);
        titleText.setText("钥匙包");
        ViewUtils.inject(this);
        // back, rl_YS_manager and ys_yinxiao are the only views given this listener here; they are
        // assigned by the inject call just above.
        back.setOnClickListener(this);
        manager = (TextView) findViewById(R.id.YS_manager);
        rl_YS_manager.setOnClickListener(this);
        ys_yinxiao.setOnClickListener(this);
        cache = new ObjectCache(context, "SETTING");

        //---------读取开门音效信息---------
        contextManager = new ContextManager(context);
        hashMap = new HashMap<String, Boolean>();
        // The starting state is read for "YINXIAO" alone, so it is the same for every user on the
        // device.
        yinxiao_kg.setSelected(contextManager.GetStatus("YINXIAO"));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ys_yinxiao:
                toggle(yinxiao_kg, "YINXIAO");
                break;
            case R.id.yinxiao_opendoor:
                Intent i = new Intent(context, SettingYSBManagerActivity.class);
                startActivity(i);
                break;
            case R.id.yinxiao_openpackage:
                Intent t = new Intent(context, SettingYSBManagerActivity.class);
                startActivity(t);
                break;
            case R.id.rl_YS_manager:
                Intent intent = new Intent(context, SettingYSBManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Same read-modify-write as the toggle in SettingYSBActivity: the stored map is loaded, the
     * key is set to the icon's new state, and the map is saved back. Example: with nothing stored
     * and the icon unselected, a tap saves {YINXIAO=true}.
     */
    private void toggle(ImageView view, String status_type) {
        hashMap = cache.getObject("SETTING", HashMap.class);
        if (view.isSelected()) {
            view.setSelected(false);
            if (hashMap == null) {
                hashMap = new HashMap<String, Boolean>();
                hashMap.put(status_type, false);
                cache.setObject("SETTING", hashMap);
            } else {
                hashMap.put(status_type, false);
                cache.setObject("SETTING", hashMap);
            }
        } else {
            view.setSelected(true);
            if (hashMap == null) {
                hashMap = new HashMap<String, Boolean>();
                hashMap.put(status_type, true);
                cache.setObject("SETTING", hashMap);
            } else {
                hashMap.put(status_type, true);
                cache.setObject("SETTING", hashMap);
            }
        }
        LogUtils.i(hashMap + "-------settingStatus");
    }
}

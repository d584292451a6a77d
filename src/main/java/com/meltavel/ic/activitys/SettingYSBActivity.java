/*
 * Settings page for the key wallet. It shows an on/off switch for the open-door sound and rows
 * that open the door-sound, package-sound and key-management screens. The switch starts from
 * ContextManager.GetStatus for a key built as "YINXIAO" plus the stored username. Each tap flips
 * the icon's selected state and writes the new boolean into a map saved in ObjectCache "SETTING"
 * under the key "SETTING".
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * 设置-钥匙包
 */
public class SettingYSBActivity extends BaseActivity {
    private Context context;
    private TextView titleText;
    private TextView manager;
    /**
     * Switch icon; its selected state is the on/off value shown to the user.
     */
    @ViewInject(R.id.yinxiao_kg)
    private ImageView yinxiao_kg;
    @ViewInject(R.id.rl_YS_manager)
    private RelativeLayout rl_YS_manager;
    @ViewInject(R.id.ys_yinxiao)
    private RelativeLayout ys_yinxiao;
    @ViewInject(R.id.rl_back)
    private RelativeLayout back;
    @ViewInject(R.id.yinxiao_opendoor)
    private RelativeLayout yinxiao_opendoor;
    @ViewInject(R.id.yinxiao_openpackage)
    private RelativeLayout yinxiao_openpackage;
    private ContextManager contextManager;
    private SharedPreferences userInfo;
    /**
     * Read from the "user_info" preferences and appended to "YINXIAO", so each user gets a
     * separate sound setting; an absent username gives just "YINXIAO".
     */
    String username;

    private ObjectCache cache;
    /**
     * Replaced on every toggle by the map read back from the cache, so its contents reflect the
     * stored state rather than anything kept in memory.
     */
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
        back.setOnClickListener(this);
        manager = (TextView) findViewById(R.id.YS_manager);
        rl_YS_manager.setOnClickListener(this);
        ys_yinxiao.setOnClickListener(this);
        yinxiao_opendoor.setOnClickListener(this);
        yinxiao_openpackage.setOnClickListener(this);
        cache = new ObjectCache(context, "SETTING");
        //---------获取用户信息---------
        userInfo = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        username = userInfo.getString("username", "");
        //---------读取开门音效信息---------
        contextManager = new ContextManager(context);
        hashMap = new HashMap<String, Boolean>();
        // Example: for username "user1" the switch starts from GetStatus("YINXIAOuser1").
        yinxiao_kg.setSelected(contextManager.GetStatus("YINXIAO" + username));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ys_yinxiao:
                toggle(yinxiao_kg, "YINXIAO" + username);
                break;
            case R.id.yinxiao_opendoor:
                Intent i = new Intent(context, SettingYSBOpendoorYinXiaoActivity.class);
                startActivity(i);
                break;
            case R.id.yinxiao_openpackage:
                Intent t = new Intent(context, SettingYSBOpenpackageYinXiaoActivity.class);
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
     * The whole map is re-read from the cache before each write so other keys already stored in it
     * are kept. A null map, meaning nothing is stored yet, is replaced by a new one holding only
     * this key. Example: with {YINXIAOuser1=true} stored and the icon selected, a tap deselects it
     * and saves {YINXIAOuser1=false}.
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

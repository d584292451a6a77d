/*
 * Shows the user's authorization list, loaded from the server, and lets them open one entry in
 * detail or go to the screen for adding a new one. onCreate injects the back layout and wires the
 * views; every onResume sends a fresh request, so coming back from the add or detail screen
 * reloads the list. The request carries the session JSON saved in preferences and names this
 * activity as its callback. onSuccess builds the adapter from the raw response and installs the
 * item listener that passes the tapped entry's JSON on to the detail screen.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.adapter.AuthListAdapter;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.common.HttpManager;
import com.meltavel.ic.common.HttpManager.HttpCallback;

/**
* @ClassName: AuthorizeActivity
* @Description: 授权
 */
public class AuthorizeActivity extends BaseActivity implements HttpCallback{
	private TextView titleView;
	private ListView listView;
	private Context context;
	@ViewInject(R.id.rl_back)
	private RelativeLayout backLayout;
	private TextView addAuthorizeView;
	private SharedPreferences sharedPreferences;
	private HttpManager networkClient;
	private AuthListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorize);
		ViewUtils.inject(this);
		// backLayout is filled only by ViewUtils.inject, so this call must come after it; its
		// clicks go to onClick below.
		backLayout.setOnClickListener(this);
		initViews();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// context is set in initViews during onCreate, which runs before the first onResume, so
		// loadAuthorizationList can use it here.
		loadAuthorizationList();
	}

	private void initViews() {
		context = this;
		// 添加授权
		addAuthorizeView = (TextView) findViewById(R.id.add_authorize);
		addAuthorizeView.setOnClickListener(this);

		View rl_title = findViewById(R.id.rl_title);
		titleView = (TextView) rl_title.findViewById(R.id.title);
		titleView.setText(R.string.Authorize);

		listView = (ListView) findViewById(R.id.sq_listview);
		// This listener is only active until the first successful load, because onSuccess replaces
		// it; until then a tap opens the detail screen with an empty "result".
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int p,
					long arg3) {
				Bundle bundle = new Bundle();
				bundle.putString("result","");
				Intent intent = new Intent(context, AuthorInfoDetail.class);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}

	private void loadAuthorizationList() {
		sharedPreferences = getSharedPreferences("session_info", Context.MODE_PRIVATE);
        String ses = sharedPreferences.getString("session_info", "");
        
        JSONObject jsonObject = new JSONObject();
        // The request body has the form {"session": {...}}, holding the stored session object
        // parsed back from its string form.
        jsonObject.put("session",JSON.parseObject(ses));
    
        networkClient = HttpManager.getInstance();
        networkClient.send(context,"person/authorizationList","正在加载数据...",
                true, jsonObject.toJSONString(), this);
        
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.add_authorize:
			Intent intent = new Intent(this, AddAuthorizeActivity.class);
			startActivity(intent);
		break;
		default:
			break;
		}
	}
	@Override
	public void onSuccess(final String result) {
		// The adapter gets the raw response string, not a parsed list.
		adapter = new AuthListAdapter(context,result);
		listView.setAdapter(adapter);
		LogUtils.i("result====Auth"+result);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int p, long arg3) {
				// Each tap parses the full response again and uses the row position p as the index
				// into "authorizationList", so it relies on rows being in the same order as that
				// array.
				JSONArray jsonArray = JSON.parseObject(result).getJSONArray("authorizationList");
				Intent intent = new Intent(context, AuthorInfoDetail.class);
				intent.putExtra("result",jsonArray.getJSONObject(p).toJSONString());
				startActivity(intent);

			}
		});
	}
	
	@Override
	public void onFailure() {
		
	}
}

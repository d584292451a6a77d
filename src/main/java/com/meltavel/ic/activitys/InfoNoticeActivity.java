/*
 * Lists notices for the room the logged-in user has chosen. loadNotices builds
 * {"session":...,"data":{"roomId":...}} from the same three preference files and posts it to
 * "notice/notice". onSuccess parses "noticeList" into InfoNotice_Model objects for the list, while
 * onFailure or a missing room shows the empty view. Pull to refresh reruns loadNotices, and every
 * path ends with resetUI 600 ms later to stop the list's indicators. Tapping a row opens
 * InfoNoticeDetailsActivity for that notice.
 */
package com.meltavel.ic.activitys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.common.HttpManager;
import com.meltavel.ic.adapter.InfoNoticeAdapter;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.models.InfoNotice_Model;
import com.meltavel.ic.models.RoomInfo;
import com.meltavel.ic.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class InfoNoticeActivity extends BaseActivity implements HttpManager.HttpCallback,XListView.RefreshListener{
	
	@ViewInject(R.id.rl_back)
	private RelativeLayout backLayout;
	@ViewInject(R.id.title)
	private TextView titleView;
	
	@ViewInject(R.id.infonotice_rl_nodata)
	private RelativeLayout emptyLayout;
	@ViewInject(R.id.infonotice_xlistview)
	private XListView listView;
	
	
	private InfoNoticeAdapter adapter;
	private List<InfoNotice_Model> notices;
	/**
	 * True makes onSuccess build a new adapter; false hands the new list to the existing one.
	 */
	private boolean isRefresh = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.info_notice);
		ViewUtils.inject(this);
		
		// The list must exist before initViews builds the adapter over it.
		notices = new ArrayList<InfoNotice_Model>();
		initViews();
		loadNotices();
	}

	private void initViews() {
		titleView.setText("信息公告");
		backLayout.setOnClickListener(this);
		
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// List positions are offset by one: position 1 maps to notices.get(0).
				InfoNotice_Model infoNotice_Model = notices.get(position - 1);
				Intent intent = new Intent(InfoNoticeActivity.this, InfoNoticeDetailsActivity.class);
				// InfoNoticeDetailsActivity reads this object back with getSerializableExtra under
				// the same key.
				intent.putExtra("infoNotice_Model", infoNotice_Model);
				startActivity(intent);
			}
			
		});
		
		adapter = new InfoNoticeAdapter(this, notices);
		listView.setAdapter(adapter);
		listView.initLoadData();
	}

	//加载公告数据
	private void loadNotices() {
		JSONObject jsonObject = new JSONObject();
		
		SharedPreferences sessionSP = getSharedPreferences("session_info", MODE_PRIVATE);
		String sessionString = sessionSP.getString("session_info", "");
		JSONObject sessionJsonObject = JSON.parseObject(sessionString);
		jsonObject.put("session", sessionJsonObject);
		
		JSONObject dataJsonObject = new JSONObject();
		
		SharedPreferences userInfoSP = getSharedPreferences("user_info", MODE_PRIVATE);
		String PhoneNum = userInfoSP.getString("username", "");
		
		SharedPreferences chooseedRoomInfoSP = getSharedPreferences("chooseed_Room_Info", MODE_PRIVATE);
		String roomInfoString = chooseedRoomInfoSP.getString(PhoneNum, "");
		// With no stored room, no request is sent: the empty view shows and the refresh indicator
		// is stopped after 600 ms.
		if (roomInfoString.equals("")) {
			Toast.makeText(this, "你未指定小区，请先选择小区！", Toast.LENGTH_LONG).show();
			emptyLayout.setVisibility(View.VISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					resetUI();
				}
			}, 600);
		} else {
			// The stored string is parsed as a RoomInfo, and an empty room id is handled like a
			// missing entry.
			String roomId = JSON.parseObject(roomInfoString, RoomInfo.class).getRoomId();
			if (roomId.equals("")) {
				Toast.makeText(this, "你未指定小区，请先选择小区！", Toast.LENGTH_LONG).show();
				emptyLayout.setVisibility(View.VISIBLE);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						resetUI();
					}
				}, 600);
			} else {
				dataJsonObject.put("roomId", roomId);
				jsonObject.put("data", dataJsonObject);
				String dataString = jsonObject.toJSONString();
				HttpManager.getInstance().send(this, "notice/notice", "", true, dataString, this);
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Used only to delay resetUI; as a field initialiser it exists before onCreate runs.
	 */
	Handler handler = new Handler();
	
	@Override
	public void onRefresh() {
		isRefresh = true;
		loadNotices();
	}

	@Override
	public void onLoadMore() {
		// Pull-to-load is disabled in initViews, so this only runs if that setting changes; it
		// fetches the same request and then reuses the adapter.
		isRefresh = false;
		loadNotices();
	}
	
	/**
	 * Stops both list indicators and updates the refresh time. Every load path calls it after a
	 * 600 ms delay.
	 */
	public void resetUI(){
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime();
	}

	@Override
	public void onSuccess(String result) {
		// The empty view is hidden first and shown again only if the list comes back empty.
		emptyLayout.setVisibility(View.INVISIBLE);
		
		// The response must carry "noticeList" as a JSON array string of notices.
		String noticeList = JSON.parseObject(result).getString("noticeList");
		notices = JSON.parseArray(noticeList, InfoNotice_Model.class);
		if (notices.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
		}

		if(isRefresh){
			adapter = new InfoNoticeAdapter(this, notices);
			listView.setAdapter(adapter);
		}else{
			adapter.setData(notices);
			adapter.notifyDataSetChanged();
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				resetUI();
			}
		}, 600);
	}

	@Override
	public void onFailure() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				resetUI();
			}
		}, 600);
		// The empty view is shown even if earlier notices are still in the list.
		emptyLayout.setVisibility(View.VISIBLE);
	}
}

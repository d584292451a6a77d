/*
 * Shows the visitor photos for the room the current user has chosen. onCreate binds the views and
 * calls loadVisitorPhotos, which builds a request from the stored session and the user's chosen
 * room and sends it through HttpManager with this activity as callback. onSuccess turns the
 * returned visitorPhotos array into the photos list, fills the grid and installs a click listener.
 * Tapping a photo saves its real URL under "url" in the "bigimg" preferences and then opens
 * BigImageViewActivity with no extras, so the URL is handed over only through that preference.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltavel.ic.R;
import com.meltavel.ic.adapter.VisitorPhotosAdapter;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.common.HttpManager;
import com.meltavel.ic.models.VisitorPhotoInfo;

import java.util.ArrayList;
import java.util.List;

//访客留影
public class VisitorsPhotosActivity extends BaseActivity implements HttpManager.HttpCallback{

	private RelativeLayout backLayout;
	private TextView titleView;
	private VisitorPhotosAdapter adapter;
	private List<VisitorPhotoInfo> photos;

	GridView gridView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visitor_photo);
		titleView = (TextView) findViewById(R.id.title);
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		// Clicks on the back area go to onClick, which finishes the activity.
		backLayout.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gridview);
		photos = new ArrayList<VisitorPhotoInfo>();
		// loadVisitorPhotos sets the title, so titleView must already be bound when it runs.
		loadVisitorPhotos();
		initView();

	}

	private void initView() {
	}


	//获取当前所选房间所在小区的访客留影
	private void loadVisitorPhotos(){
		titleView.setText("访客留影");
		JSONObject jsonObject = new JSONObject();
		SharedPreferences sessionSP = getSharedPreferences("session_info", Context.MODE_PRIVATE);
		jsonObject.put("session",JSON.parseObject(sessionSP.getString("session_info", "")));
		JSONObject dataJsonObject = new JSONObject();
		String phoneNumber=getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("username","");
		// The chosen room is stored per user, keyed by the username read just above.
		String json=getSharedPreferences("chooseed_Room_Info", Context.MODE_PRIVATE).getString(phoneNumber,"");
		// With no stored room the activity shows a toast and closes itself.
		if(json==null||"".equals(json)){
			Toast.makeText(this,"暂无照片", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			JSONObject jsonRoom=JSON.parseObject(json);
			String roomId=jsonRoom.getString("roomId");
			// An empty roomId shows a hint but keeps the screen open with an empty grid, since no
			// request is sent.
			if(roomId.equals("")){
				Toast.makeText(this,"你未指定小区，请先选择小区！",Toast.LENGTH_LONG).show();
			}else{
				dataJsonObject.put("roomId",roomId);
				jsonObject.put("data",dataJsonObject);
				String dataString = jsonObject.toJSONString();
				HttpManager.getInstance().send(this, "device/visitorPhotos", "正在获取留影图片,请稍候...", true,
						dataString, this);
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

	@Override
	public void onSuccess(String result) {
		JSONArray visitorPhotos = JSON.parseObject(result).getJSONArray("visitorPhotos");
		String json=JSON.toJSONString(visitorPhotos);
		// Serialising and re-parsing converts the raw array into typed objects; photos is replaced
		// so the click listener reads the same list the adapter shows.
		photos=JSON.parseArray(json, VisitorPhotoInfo.class);
		adapter = new VisitorPhotosAdapter(this, photos);
		gridView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// 设置监听器
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private String imgUrl;

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				VisitorPhotoInfo photo= photos.get(position);
				imgUrl = photo.getRealUrl();
				SharedPreferences imgsp=getSharedPreferences("bigimg", Context.MODE_PRIVATE);
				// commit writes synchronously, so the URL is saved before the next activity
				// starts.
				imgsp.edit().putString("url",imgUrl).commit();	// 数据存入名为"bigimg"的文件
				Intent intent =new  Intent(VisitorsPhotosActivity.this,BigImageViewActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onFailure() {

	}
}

/*
 * Lists the communities stored as a JSON array in the "roominfo" preferences and lets the user
 * pick one. A tap saves the picked RoomInfo as JSON in "chooseed_Room_Info", keyed by the current
 * username, and closes the screen. The inner adapter marks the row whose roomId equals the saved
 * choice, or the first row when this user has no saved choice yet. It reads the preferences again
 * for each row it draws.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.util.LogUtils;
import com.meltavel.ic.R;
import com.meltavel.ic.app.BaseActivity;
import com.meltavel.ic.models.RoomInfo;

import java.util.ArrayList;
import java.util.List;

public class SelectCommunityActivity extends BaseActivity {
	private TextView titleView;
	private RelativeLayout backLayout;
	private ListView roomListView;
	private RoomAdapter roomAdapter;
	private Context context;
	private SharedPreferences roomPrefs;// 存储小区列表信息
	private String roomInfoJson;
	/**
	 * Starts empty, so an empty "roominfo" value leaves an empty list instead of null.
	 */
	private List<RoomInfo> rooms;
	private String username;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_comm);
		context = this;

		titleView = (TextView) findViewById(R.id.title);
		backLayout = (RelativeLayout) findViewById(R.id.rl_back);
		backLayout.setOnClickListener(this);
		roomListView = (ListView) findViewById(R.id.mListView);
		roomPrefs = context.getSharedPreferences("roominfo", Context.MODE_PRIVATE);
		roomInfoJson = roomPrefs.getString("roominfo", "");
		rooms = new ArrayList<RoomInfo>();
		initTitle();
		initRoomList();
	}

	private void initTitle() {
		titleView.setText("小区选择");
	}

	private void initRoomList() {
		// Parsed only when the string is non-empty; the list then holds one RoomInfo per array
		// element.
		if (!roomInfoJson.equals("")) {
			rooms = JSON.parseArray(roomInfoJson, RoomInfo.class);
		}
		LogUtils.i("" + rooms);
		// The adapter keeps this same list, so position in the click handler indexes the same
		// RoomInfo that the row shows.
		roomAdapter = new RoomAdapter(this, rooms);
		roomListView.setAdapter(roomAdapter);
		roomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				RoomInfo roomInfo = rooms.get(position);
				SharedPreferences nameSp = getSharedPreferences(
						"user_info", Context.MODE_PRIVATE);
				username = nameSp.getString(
						"username", "");
				String jsonString = JSON.toJSONString(roomInfo);
				// Each user gets an own entry, so users sharing the device keep separate choices;
				// commit() writes synchronously before finish() closes the screen.
				SharedPreferences chosenRoomPrefs = getSharedPreferences("chooseed_Room_Info",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = chosenRoomPrefs.edit();
				editor.putString(username, jsonString);
				editor.commit();
				finish();
			}
		});

	}

	public class RoomAdapter extends BaseAdapter {
		private Context context;
		/**
		 * Recomputed in each getView from the saved choice.
		 */
		private String selectedRoomId;
		private List<RoomInfo> rooms;

		public RoomAdapter(Context mContext, List<RoomInfo> infoRoom) {
			context = mContext;
			rooms = infoRoom;
		}

		/**
		 * Replaces the list that getCount, getItem and getView read from.
		 */
		public void setData(List<RoomInfo> infoRoom) {
			rooms = infoRoom;
		}

		@Override
		public int getCount() {
			return rooms.size();
		}

		@Override
		public Object getItem(int position) {
			return rooms.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			RoomViewHolder viewHolder;
			// A row is inflated only when no recycled view is given; the holder stored as the tag
			// saves the view lookups on reuse.
			if (null == view) {
				viewHolder = new RoomViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.info_community_list,
						viewGroup, false);
				viewHolder.addressText = (TextView) view
						.findViewById(R.id.tv_info_community);
				viewHolder.checkIcon = (ImageView) view.findViewById(R.id.iv_check);
				view.setTag(viewHolder);
			} else {
				viewHolder = (RoomViewHolder) view.getTag();
			}
			// Reset first because a recycled row may still show the check from an earlier item.
			viewHolder.checkIcon.setVisibility(View.GONE);
			String roomAddress = rooms.get(i).getRoomAddress();
			viewHolder.addressText.setText(roomAddress);
			// 获取登陆人保存的选中的小区信息，如果为空的话，显示列表的第一条数据
			String roomId = rooms.get(i).getRoomId();
			SharedPreferences nameSp = getSharedPreferences("user_info",
					Context.MODE_PRIVATE);
			username = nameSp.getString("username", "");
			SharedPreferences chosenRoomPrefs = getSharedPreferences("chooseed_Room_Info",
					Context.MODE_PRIVATE);
			String jsonString = chosenRoomPrefs.getString(username, "");
			// When no saved choice is parsed (null), the first room counts as selected;
			// rooms.get(0) is reached only while a row is drawn, so the list has at least one item
			// then.
			JSONObject chosenRoom = JSON.parseObject(jsonString);
			if (chosenRoom == null) {
				selectedRoomId = rooms.get(0).getRoomId();
			} else {
				selectedRoomId = chosenRoom.getString("roomId");
			}
			// Only the row whose roomId matches shows the check; a null roomId never matches.
			if (roomId != null && roomId.equals(selectedRoomId)) {
				viewHolder.checkIcon.setVisibility(View.VISIBLE);
			}
			return view;
		}

		public class RoomViewHolder {
			private TextView addressText;// 小区名称
			private ImageView checkIcon;// 选中状态
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		}
	}

}

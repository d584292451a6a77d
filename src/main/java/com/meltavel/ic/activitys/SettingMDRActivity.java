/*
 * Lists the user's rooms, each with a do-not-disturb toggle. Room names come from
 * ContextManager.getRoomListAddress and the per-row IDs from getRoomListID, matched by list
 * position. Each row's initial state comes from isSetMianDaRao for that ID. Tapping a row flips
 * the row's image and, through saveMdr, stores the flag under the room ID in the "MDR" map of the
 * "MDR" ObjectCache.
 */
package com.meltavel.ic.activitys;

import android.content.Context;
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meltavel.ic.R;
import com.meltavel.ic.common.ObjectCache;
import com.meltavel.ic.common.ContextManager;
import com.meltavel.ic.app.BaseActivity;

import java.util.HashMap;

public class SettingMDRActivity extends BaseActivity{

	private TextView titleView;
	private ListView listView;
	private Context context;
	private ContextManager roomManager;
	private HashMap<String, Boolean> mdrStatus;
	private ObjectCache store;
	/**
	 * Room ID of the row tapped last; saveMdr reads this field rather than taking the ID as a
	 * parameter, so it must be set before each save.
	 */
	private String selectedId;
	@ViewInject(R.id.rl_back)
	private  RelativeLayout backButton;
	private RoomAdapter roomAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_miandarao);
		context = SettingMDRActivity.this;
		View view = findViewById(R.id.rl_title);
		ViewUtils.inject(this);
		backButton.setOnClickListener(this);
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("免打扰");
		
		roomManager = new ContextManager(context);
		store = new ObjectCache(context, "MDR");
		listView = (ListView) findViewById(R.id.miandarao_listview);
		roomAdapter = new RoomAdapter();
		listView.setAdapter(roomAdapter);
		
		initItemClick();
		
	}
	
	private void initItemClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
					ImageView mdr_img = (ImageView) view.findViewById(R.id.mdr_select);
					// If the ID list is null the tap is ignored and neither the image nor the
					// store changes.
					if(roomManager.getRoomListID()!=null){
						// Relies on the ID list being at least as long as the address list that
						// sizes the adapter, since position indexes both.
						selectedId = roomManager.getRoomListID().get(position);
						if(mdr_img.isSelected()){
							mdr_img.setSelected(false);
							// A null or empty ID still flips the image on screen, but nothing is
							// written to the store.
							if(selectedId!=null && !selectedId.equals("")){
								saveMdr(false);
							}
						}else{
							mdr_img.setSelected(true);
							if(selectedId!=null && !selectedId.equals("")){
								saveMdr(true);
							}
						}
					}
			}
		});			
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
	 * Stores the flag for selectedId in the "MDR" map, creating the map on first save.
	 */
	private void saveMdr(Boolean isSet){
		// Reads the stored map, puts the flag and writes the whole map back, so flags for other
		// rooms are kept; for example, {"r1"=true} plus a save of false for "r2" gives {"r1"=true,
		// "r2"=false}.
		mdrStatus = store.getObject("MDR", HashMap.class);
		
		if(mdrStatus==null){
			mdrStatus = new HashMap<String, Boolean>();
			mdrStatus.put(selectedId, isSet);
			store.setObject("MDR", mdrStatus);
		}else{
			mdrStatus.put(selectedId, isSet);
			store.setObject("MDR", mdrStatus);
		}
	}

	class RoomAdapter extends BaseAdapter{
	
		@Override
		public int getCount() {
			
			// A null or empty address list yields zero rows, so getView is never asked for a
			// position.
			if(roomManager.getRoomListAddress()==null||roomManager.getRoomListAddress().size() == 0){
				return 0;
			}else{
				return roomManager.getRoomListAddress().size();
			}
		}
	
		@Override
		public Object getItem(int arg0) {
			return null;
		}
	
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder=null;
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_miandarao, 
																		  parent, 
																		  false);
				viewHolder.selectImg = (ImageView) convertView.findViewById(R.id.mdr_select);
				viewHolder.nameText  = (TextView) convertView.findViewById(R.id.xiaoquName);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// With no ID list the row is shown as off; otherwise its state comes from
			// isSetMianDaRao for the ID at the same position.
			if(roomManager.getRoomListID()==null){
				viewHolder.selectImg.setSelected(false);
			}else{
				String id = roomManager.getRoomListID().get(position);
				viewHolder.selectImg.setSelected(roomManager.isSetMianDaRao(id));
				LogUtils.i("免打扰状态："+roomManager.isSetMianDaRao(id));
			}
			viewHolder.nameText.setText(roomManager.getRoomListAddress().get(position));
			
			return convertView;
		}
		
	}
	
	public class ViewHolder{
		public ImageView selectImg;
		public TextView nameText;
	}
}

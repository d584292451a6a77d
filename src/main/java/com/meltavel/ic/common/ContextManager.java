package com.meltavel.ic.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.meltavel.ic.models.RoomInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 读取本地保存的设置、房间信息
 */
public class ContextManager {

	private Context context;

	public ContextManager(Context context) {
		this.context = context;
	}

	/** 设置开关的状态（ObjectCache "SETTING"），没有时为false */
	public boolean GetStatus(String key) {
		return isSet("SETTING", key);
	}

	/** 房间是否设置了免打扰（ObjectCache "MDR"） */
	public boolean isSetMianDaRao(String roomId) {
		return isSet("MDR", roomId);
	}

	private boolean isSet(String name, String key) {
		HashMap<?, ?> map = new ObjectCache(context, name).getObject(name, HashMap.class);
		return map != null && Boolean.TRUE.equals(map.get(key));
	}

	/** 登录时保存的所有房间的id，没有时为null */
	public List<String> getRoomListID() {
		List<RoomInfo> rooms = getRooms();
		if (rooms == null) {
			return null;
		}
		List<String> ids = new ArrayList<String>();
		for (RoomInfo room : rooms) {
			ids.add(room.getRoomId());
		}
		return ids;
	}

	/** 登录时保存的所有房间的地址，没有时为null */
	public List<String> getRoomListAddress() {
		List<RoomInfo> rooms = getRooms();
		if (rooms == null) {
			return null;
		}
		List<String> addresses = new ArrayList<String>();
		for (RoomInfo room : rooms) {
			addresses.add(room.getRoomAddress());
		}
		return addresses;
	}

	private List<RoomInfo> getRooms() {
		String json = context.getSharedPreferences("roominfo", Context.MODE_PRIVATE).getString("roominfo", "");
		return json.equals("") ? null : JSON.parseArray(json, RoomInfo.class);
	}

	/** 用户当前选中房间的JSON */
	public String getDQRoomResult(String username) {
		return context.getSharedPreferences("chooseed_Room_Info", Context.MODE_PRIVATE).getString(username, "");
	}

	/** 用户当前选中房间的id */
	public String getRoomID(String username) {
		RoomInfo room = JSON.parseObject(getDQRoomResult(username), RoomInfo.class);
		return room == null ? null : room.getRoomId();
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}

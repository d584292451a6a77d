/*
 * Reads settings and room data saved to SharedPreferences: switch states and per-room
 * do-not-disturb flags come from maps in ObjectCache files, the room list from a JSON array in
 * "roominfo", and the chosen room from per-user JSON in "chooseed_Room_Info".
 */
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

	/**
	 * The map is stored in the file named name under a key equal to that same name; a missing map,
	 * a missing key or any value other than Boolean TRUE all yield false.
	 */
	private boolean isSet(String name, String key) {
		HashMap<?, ?> map = new ObjectCache(context, name).getObject(name, HashMap.class);
		return map != null && Boolean.TRUE.equals(map.get(key));
	}

	/** 登录时保存的所有房间的id，没有时为null */
	public List<String> getRoomListID() {
		return getRoomList(true);
	}

	/** 登录时保存的所有房间的地址，没有时为null */
	public List<String> getRoomListAddress() {
		return getRoomList(false);
	}

	private List<String> getRoomList(boolean ids) {
		String json = context.getSharedPreferences("roominfo", Context.MODE_PRIVATE).getString("roominfo", "");
		// An empty string means nothing was saved, which gives null rather than an empty list, so
		// callers must check for null.
		if (json.equals("")) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (RoomInfo room : JSON.parseArray(json, RoomInfo.class)) {
			list.add(ids ? room.getRoomId() : room.getRoomAddress());
		}
		return list;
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

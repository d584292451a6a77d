/*
 * Lists the keys of the user's chosen room by reading that room's stored JSON through
 * ContextManager and collecting one field from each entry of its two device arrays.
 */
package com.meltavel.ic.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;

/**
 * 用户选中房间的钥匙（家的设备和通行设备）
 */
public class DeviceStore {

	private ContextManager contextManager;

	public DeviceStore(Context context) {
		contextManager = new ContextManager(context);
	}

	/** names为true时返回设备名称，否则返回设备id；没有选中房间时为null */
	public ArrayList<String> deviceArray(boolean names, String username) {
		JSONObject room = JSON.parseObject(contextManager.getDQRoomResult(username));
		if (room == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		// Home devices come first, then "comDevices", each in stored order; an absent array adds
		// nothing, so the list may be empty.
		for (String key : new String[] { "devices", "comDevices" }) {
			JSONArray devices = room.getJSONArray(key);
			for (int i = 0; devices != null && i < devices.size(); i++) {
				list.add(devices.getJSONObject(i).getString(names ? "deviceName" : "deviceId"));
			}
		}
		return list;
	}
}

/*
 * Bean that fastjson fills through its setters when ContextManager parses the saved room JSON;
 * Serializable, so it can go into a Bundle or Intent extra.
 */
package com.meltavel.ic.models;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

/**
 * 登录返回的房间：id、地址、家的设备和通行设备
 */
public class RoomInfo implements Serializable {

	private String roomId;
	private String roomAddress;
	/**
	 * Device lists stay untyped JSON arrays; DeviceStore reads the same keys straight from the
	 * stored JSON instead of through these getters.
	 */
	private JSONArray devices;
	private JSONArray comDevices;

	public String getRoomId() {
		return roomId;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public String getRoomAddress() {
		return roomAddress;
	}

	public void setRoomAddress(String roomAddress) {
		this.roomAddress = roomAddress;
	}

	public JSONArray getDevices() {
		return devices;
	}

	public void setDevices(JSONArray devices) {
		this.devices = devices;
	}

	public JSONArray getComDevices() {
		return comDevices;
	}

	public void setComDevices(JSONArray comDevices) {
		this.comDevices = comDevices;
	}

	@Override
	public String toString() {
		return "RoomInfo [roomId=" + roomId + ", roomAddress=" + roomAddress + ", devices=" + devices
				+ ", comDevices=" + comDevices + "]";
	}
}

// Stand-in for the VoIP/IM platform SDK: whether an account is online.
package com.yuntongxun.ecsdk;

public class ECUserState {
	private final String userId;
	private final boolean online;

	ECUserState(String userId, boolean online) {
		this.userId = userId;
		this.online = online;
	}

	public String getUserId() {
		return userId;
	}

	public boolean isOnline() {
		return online;
	}

	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return userId + (online ? " online" : " offline");
	}
}

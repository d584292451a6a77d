// Stand-in for the VoIP/IM platform SDK: keeps the meeting listener (the stand-in holds no meetings).
package com.yuntongxun.ecsdk;

public class ECMeetingManager {
	private OnMeetingListener listener;

	/**
	 * Only stored: this stub never calls it, unlike the SDK.
	 */
	public void setOnMeetingListener(OnMeetingListener listener) {
		this.listener = listener;
	}
}

// Stand-in for the VoIP/IM platform SDK: the meeting listener.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;

public interface OnMeetingListener {
	void onVideoRatioChanged(VideoRatio videoRatio);

	void onReceiveVideoMeetingMsg(ECVideoMeetingMsg msg);

	void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg msg);

	void onReceiveInterPhoneMeetingMsg(ECInterPhoneMeetingMsg msg);
}

// Stand-in for the VoIP/IM platform SDK: a meeting message (the stand-in sends none).
package com.yuntongxun.ecsdk.meeting.intercom;

public class ECInterPhoneMeetingMsg {
}

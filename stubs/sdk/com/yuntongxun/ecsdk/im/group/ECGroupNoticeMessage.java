// Stand-in for the VoIP/IM platform SDK: a group notice (the stand-in sends none).
package com.yuntongxun.ecsdk.im.group;

public class ECGroupNoticeMessage {
}

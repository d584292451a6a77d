// Stand-in for the VoIP/IM platform SDK: the IM receive listener.
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import java.util.List;

public interface OnChatReceiveListener {
	void OnReceivedMessage(ECMessage msg);

	void onReceiveMessageNotify(ECMessageNotify notice);

	void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);

	void onReceiveDeskMessage(ECMessage msg);

	void onOfflineMessageCount(int count);

	int onGetOfflineMessage();

	void onReceiveOfflineMessage(List<ECMessage> msgs);

	void onReceiveOfflineMessageCompletion();

	void onServicePersonVersion(int version);

	void onSoftVersion(String version, int size);
}

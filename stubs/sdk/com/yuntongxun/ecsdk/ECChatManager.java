// Stand-in for the VoIP/IM platform SDK: sends IM messages and keeps the ones sent.
package com.yuntongxun.ecsdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ECChatManager {

	public interface OnSendMessageListener {
		void onSendMessageComplete(ECError error, ECMessage message);

		void onProgress(String msgId, int totalByte, int progressByte);
	}

	/** Every message the platform has taken, oldest first. */
	public static final List<ECMessage> sentMessages = new ArrayList<>();

	/** Delivers while signed in: completes with the message; signed out, with an error and no message. */
	public void sendMessage(final ECMessage msg, final OnSendMessageListener listener) {
		if (!ECDevice.isConnected()) {
			msg.sent(0, ECMessage.MessageStatus.FAILED);
			Log.w(ECDevice.TAG, "sendMessage to " + msg.getTo() + " failed: not signed in");
			ECDevice.post(() -> listener.onSendMessageComplete(new ECError(-1, "not signed in"), null));
			return;
		}
		sentMessages.add(msg);
		msg.sent(sentMessages.size(), ECMessage.MessageStatus.SUCCESS);
		Log.i(ECDevice.TAG, "sendMessage " + msg.getForm() + " -> " + msg.getTo() + ": " + msg.getBody());
		ECDevice.post(() -> listener.onSendMessageComplete(new ECError(200, "sent"), msg));
	}
}

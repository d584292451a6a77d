// Stand-in for the VoIP/IM platform SDK: turns the platform's broadcasts into the app's callbacks.
package com.yuntongxun.ecsdk.booter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

public abstract class ECNotifyReceiver extends BroadcastReceiver {

	/**
	 * The platform's incoming-call broadcast. Extras: "com.ccp.phone.callId" (String),
	 * "com.ccp.phone.caller" (String), "com.ccp.phone.call_type" (ECVoIPCallManager.CallType).
	 */
	public static final String ACTION_CALL_INCOMING = "com.yuntongxun.ecsdk.action.CALL_INCOMING";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_CALL_INCOMING.equals(intent.getAction())) {
			ECVoIPCallManager.callArrived(intent.getStringExtra("com.ccp.phone.callId"), intent.getStringExtra("com.ccp.phone.caller"));
			onCallArrived(context, intent);
		}
	}

	public abstract void onReceivedMessage(Context context, ECMessage msg);

	public abstract void onCallArrived(Context context, Intent intent);

	public abstract void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage msg);

	public abstract void onNotificationClicked(Context context, int notificationId, String extras);
}

/*
 * Handles callbacks from the ECSdk VoIP/IM SDK. Received messages, group notices and notification
 * clicks are only logged. An incoming call first re-initializes the SDK with the username saved in
 * the "user_info" preferences if it is not initialized. It then branches on the caller ID's
 * length: a 12-character caller is checked against a ContextManager status keyed by the saved
 * username and either shown or rejected, and any other caller always opens VoIPCallInActivity.
 */
package com.meltavel.ic.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lidroid.xutils.util.LogUtils;
import com.meltavel.ic.common.ContextManager;
import com.meltavel.ic.activitys.VoIPCallInActivity;
import com.meltavel.ic.app.ECSdkManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.booter.ECNotifyReceiver;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

public class YuntxNotifyReceiver extends ECNotifyReceiver {

	private SharedPreferences userPrefs;
	private String username;
	private ContextManager contextManager;

	@Override
	public void onReceivedMessage(Context context, ECMessage msg) {
		LogUtils.i("-----------"+msg.toString());
	}

	@Override
	public void onCallArrived(Context context, Intent intent) {
		// SDK 未初始化时，先用保存的账号重新初始化
		if(!ECDevice.isInitialized()){
			SharedPreferences preferences = context
					.getSharedPreferences("user_info" , Context.MODE_PRIVATE);
			String loginAccount = preferences.getString("username", "");
			// With no saved username, initialization is skipped, but the call is still routed
			// below.
			if(!loginAccount.equals("")){
				ECSdkManager.getInstance().init(context, loginAccount, new ECSdkManager.LoginCallback() {
					
					@Override
					public void loginSuccess() {
						
					}
					
					@Override
					public void loginFaild() {
						
					}
				});
			}
		}
		String caller = intent.getStringExtra("com.ccp.phone.caller");
		if(caller.length()==12){
			//如果是门禁来电，需要判断是否开启免打扰
			LogUtils.i("***接收到门禁来电***");
			userPrefs = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
			username = userPrefs.getString("username", "");
			contextManager = new ContextManager(context);
			// The saved username itself is the key of the status that decides between showing and
			// rejecting the call.
			boolean isSetMianDaRao = contextManager.GetStatus(username);
			
			if(!isSetMianDaRao){//没设置免打扰，打开来电界面
				LogUtils.i("***免打扰未开启***");
				Intent call = new Intent(context,VoIPCallInActivity.class);
				call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// putExtras copies every extra of the SDK intent, so the call screen receives the
				// same caller and call ID data.
				call.putExtras(intent);
				context.startActivity(call);
			}else{//设置拒接
				LogUtils.i("***免打扰已开启***");
				// This call ID tells the SDK which incoming call to reject.
				String callId = intent.getStringExtra("com.ccp.phone.callId");
				//来电 设置免打扰 拒接门禁来电
				ECDevice.getECVoIPCallManager().rejectCall(callId, 3);
			}
		}else{
			LogUtils.i("***接收到用户电话来电***");
		//用户拨打电话或接收电话直接跳转通话过程
			Intent call = new Intent(context,VoIPCallInActivity.class);
			// For callers of any other length there is no status check; the call screen always
			// opens.
			call.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			call.putExtras(intent);
			context.startActivity(call);
		}
	}

	@Override
	public void onReceiveGroupNoticeMessage(Context context, ECGroupNoticeMessage msg) {
		LogUtils.i("-----------"+msg.toString());
	}

	@Override
	public void onNotificationClicked(Context context ,int notificationId , String extras) {
		LogUtils.i("-----------"+extras);
	}

}

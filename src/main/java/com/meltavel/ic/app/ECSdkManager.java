/*
 * Drives the ECDevice SDK's login life cycle from one lazily created instance. init stores the
 * context, user id and callback, initializes the SDK if needed, and then registerListener installs
 * connection, chat and meeting listeners and starts a login built from the stored user id. Each
 * path that reports to the pending LoginCallback clears it afterwards, except the retry branch,
 * which keeps it for the retried login. The VoIP getters cache what ECDevice returns, and logOut
 * uninitializes the SDK once logout completes.
 */
package com.meltavel.ic.app;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.meltavel.ic.activitys.LoginActivity;
import com.meltavel.ic.common.AppManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.OnMeetingListener;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;

import java.util.List;

/**
 * 容联sdk管理
 */
public class ECSdkManager {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ECSdkManager instance;
	/**
	 * A null from ECDevice is not cached, so the next getter call asks again.
	 */
	private static ECVoIPCallManager voipCallManager;
	private static ECVoIPSetupManager voipSetupManager;
	private String userId;
	/**
	 * Set by init and cleared after a success or failure is reported, so later connection events
	 * report nothing.
	 */
	private LoginCallback loginCallback;
	/**
	 * Created once and refilled on each registerListener call; it is kept so the reconnect branch
	 * can log in again with the same parameters.
	 */
	private ECInitParams initParams;
	private Context context;

	public static ECSdkManager getInstance() {
		if (instance == null) {
			instance = new ECSdkManager();
		}
		return instance;
	}

	public void init(Context mContext, String userId, LoginCallback loginCallback) {
		this.context = mContext;
		this.userId = userId;
		this.loginCallback = loginCallback;
		// If the SDK is already initialized, listeners and login start at once; otherwise they
		// wait for onInitialized.
		if (!ECDevice.isInitialized()) {
			ECDevice.initial(mContext, new ECDevice.InitListener() {
				@Override
				public void onInitialized() {
					LogUtils.e("\u5bb9\u8054\u521d\u59cb\u5316\u6210\u529f");
					registerListener();
				}

				@Override
				public void onError(Exception exception) {
					LogUtils.e("\u5bb9\u8054\u521d\u59cb\u5316\u5931\u8d25\uff1a" + exception);
					// Failing initialization ends the attempt here; registerListener never runs,
					// so no login starts.
					if (ECSdkManager.this.loginCallback != null) {
						ECSdkManager.this.loginCallback.loginFaild();
						ECSdkManager.this.loginCallback = null;
					}
				}
			});
		} else {
			registerListener();
		}
	}

	/**
	 * Expects init to have stored the context and user id first. Each call replaces all listeners
	 * and starts a fresh login.
	 */
	public void registerListener() {

		// 设置客户端登录或者掉线通知回调监听
		ECDevice.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {

			@Override
			public void onDisconnect(ECError error) {
				// Disconnects are only logged and never touch the callback, so a pending login is
				// still waiting for onConnectState.
				switch (error.errorCode) {
				case 100:
					LogUtils.e("\u767b\u5f55\u4e2d\uff1a" + error.toString());
					break;
				default:
					break;
				}

				if (error.errorCode == 171139) {
					LogUtils.e("SDK\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u51b5\uff1a" + error.toString());
				}
			}

			@Override
			public void onConnectState(ECDevice.ECConnectState state, ECError error) {
				if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
					// This branch finishes every activity through AppManager and opens
					// LoginActivity, with NEW_TASK so the stored context need not be an activity;
					// it then falls through and still reports failure below.
					if (error.errorCode == 175004) {
						LogUtils.e("\u8d26\u53f7\u5f02\u5730\u767b\u9646\uff1a" + "\n" + "\u9519\u8bef\u7801\uff1a" + error.errorCode + "\n" + "\u9519\u8bef\u4fe1\u606f:" + error.errorMsg);
						// 账号异地登陆
						Toast.makeText(context, "\u60a8\u7684\u8d26\u53f7\u5df2\u5728\u5176\u4ed6\u8bbe\u5907\u767b\u9646\uff0c\u8bf7\u91cd\u65b0\u767b\u9646\uff01\uff01", Toast.LENGTH_LONG).show();
						AppManager.getAppManager().finishAllActivity();
						Intent intent = new Intent(context, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} else {
						if (error.errorCode == 171139)
							LogUtils.e("SDK\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u72b6\u51b5\uff1a" + error.toString());
						if (error.errorCode == 171032) {
							LogUtils.e("\u91cd\u8fde\u8d85\u8fc7\u6700\u5927\u5141\u8bb8\u65f6\u95f4\u6bb5\uff0c\u5f3a\u5236\u9000\u51fa,\u9700\u8981\u5e94\u7528\u5c42\u4e3b\u52a8\u8c03\u7528login\u8fdb\u884c\u767b\u5f55\uff1a" + error.toString());
							// For code 171032 login is retried with the saved initParams; the
							// pending callback is kept for the retry's result.
							ECDevice.login(initParams);
							return;
						}
					}
					// Any other CONNECT_FAILED reports to the pending callback and clears it.
					if (ECSdkManager.this.loginCallback != null) {
						ECSdkManager.this.loginCallback.loginFaild();
						ECSdkManager.this.loginCallback = null;
					}
				} else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
					LogUtils.e("\u8fde\u63a5\u6210\u529f||\u767b\u9646\u6210\u529f");
					if (ECSdkManager.this.loginCallback != null) {
						ECSdkManager.this.loginCallback.loginSuccess();
						ECSdkManager.this.loginCallback = null;
					}
				}
			}

			@Override
			public void onConnect() {
				// 正在连接服务器
				LogUtils.e("\u5bb9\u8054\u8fde\u63a5\uff1aonConnect");
			}
		});

		// 设置消息接收监听，只记录日志
		ECDevice.setOnChatReceiveListener(new OnChatReceiveListener() {

			@Override
			public void onSoftVersion(String version, int size) {
				LogUtils.i("onSoftVersion");
			}

			@Override
			public void onServicePersonVersion(int error) {
				LogUtils.i("onServicePersonVersion:" + error);
			}

			@Override
			public void onReceiveOfflineMessageCompletion() {
				LogUtils.i("onReceiveOfflineMessageCompletion");
			}

			@Override
			public void onReceiveOfflineMessage(List<ECMessage> msgs) {
				LogUtils.i("onReceiveOfflineMessage:" + msgs.toString());
			}

			@Override
			public int onGetOfflineMessage() {
				return 0;

			}

			@Override
			public void onReceiveMessageNotify(ECMessageNotify notice) {
				LogUtils.i("onReceiveMessageNotify:" + notice);
			}

			@Override
			public void OnReceivedMessage(ECMessage receivedMessage) {
				// Builds a single log line from the message's fields separated by colons.
				LogUtils.i("OnReceivedMessage\uff1a" + receivedMessage.getForm() + ":" + receivedMessage.getId() + ":" + receivedMessage.getMsgId() + ":" + receivedMessage.getMsgTime()
						+ ":" + receivedMessage.getNickName() + ":" + receivedMessage.getSessionId() + ":" + receivedMessage.getTo() + ":" + receivedMessage.getUserData() + ":"
						+ receivedMessage.getBody().toString() + ":" + receivedMessage.getDirection().name() + ":" + receivedMessage.getMsgStatus().name() + ":"
						+ receivedMessage.getType().name());
			}

			@Override
			public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage noticeMessage) {
				LogUtils.i("OnReceiveGroupNoticeMessage");
			}

			@Override
			public void onReceiveDeskMessage(ECMessage InDeskMsg) {
				LogUtils.i("onReceiveDeskMessage");
			}

			@Override
			public void onOfflineMessageCount(int count) {
				LogUtils.i("onOfflineMessageCount:" + count);
			}

		});

		// 设置会议监听
		if (null != ECDevice.getECMeetingManager()) {
			ECDevice.getECMeetingManager().setOnMeetingListener(new OnMeetingListener() {
				@Override
				public void onVideoRatioChanged(VideoRatio videoRatio) {

				}

				@Override
				public void onReceiveVideoMeetingMsg(ECVideoMeetingMsg ecVideoMeetingMsg) {

				}

				@Override
				public void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg ecVoiceMeetingMsg) {

				}

				@Override
				public void onReceiveInterPhoneMeetingMsg(ECInterPhoneMeetingMsg ecInterPhoneMeetingMsg) {

				}
			});
		}

		// 设置注册参数
		if (initParams == null) {
			initParams = ECInitParams.createParams();
		}
		// The params object is reused across calls, so reset runs before the setters fill it for
		// this login.
		initParams.reset();
		initParams.setUserid(userId);
		initParams.setAppKey("YOUR_APP_KEY");
		initParams.setToken("YOUR_APP_TOKEN");
		initParams.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
		initParams.setMode(ECInitParams.LoginMode.FORCE_LOGIN);

		// When validation fails no login starts; a toast, a broadcast carrying error -1 and the
		// callback's failure report end the attempt instead.
		if (initParams.validate()) {
			ECDevice.login(initParams);
		} else {
			// 注册参数格式不正确
			Toast.makeText(context, "\u6ce8\u518c\u53c2\u6570\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5,\u767b\u9646\u5931\u8d25", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent("com.yuntongxun.Intent_Action_SDK_CONNECT");
			intent.putExtra("error", -1);
			context.sendBroadcast(intent);
			if (ECSdkManager.this.loginCallback != null) {
				ECSdkManager.this.loginCallback.loginFaild();
				ECSdkManager.this.loginCallback = null;
			}
		}

	}

	/**
	 * 获取通话管理实例
	 */
	public static ECVoIPCallManager getECVoIPCallManager() {
		if (voipCallManager == null) {
			voipCallManager = ECDevice.getECVoIPCallManager();
		}
		return voipCallManager;
	}

	/**
	 * 获取音频设置管理实例
	 */
	public static ECVoIPSetupManager getECVoIPSetupManager() {
		if (voipSetupManager == null) {
			voipSetupManager = ECDevice.getECVoIPSetupManager();
		}
		return voipSetupManager;
	}

	/** 用户退出，执行注销操作 */
	public void logOut() {
		// unInitial is called only inside the logout listener, after the SDK reports the logout.
		ECDevice.logout(new ECDevice.OnLogoutListener() {
			@Override
			public void onLogout() {
				LogUtils.i("\u7528\u6237\u9000\u51fa\u5bb9\u8054\u767b\u9646");
				ECDevice.unInitial();
			}
		});
	}

	/**
	 * Receives the outcome of the attempt started by init; loginFaild also covers initialization
	 * and parameter-validation failures.
	 */
	public interface LoginCallback {
		void loginSuccess();

		void loginFaild();
	}

}

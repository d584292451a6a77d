// Stand-in for the VoIP/IM platform SDK: device state, sign-in and the managers (written from the app's calls).
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ECDevice {

	static final String TAG = "ECDevice";

	public enum ECConnectState { CONNECT_SUCCESS, CONNECT_FAILED }

	public interface InitListener {
		void onInitialized();

		void onError(Exception exception);
	}

	public interface OnECDeviceConnectListener {
		void onConnect();

		void onDisconnect(ECError error);

		void onConnectState(ECConnectState state, ECError error);
	}

	public interface OnLogoutListener {
		void onLogout();
	}

	public interface OnGetUserStateListener {
		void onGetUserState(ECError error, ECUserState state);
	}

	private static boolean initialized;
	/** The signed-in account, null while signed out. */
	private static String userId;
	private static OnECDeviceConnectListener connectListener;
	private static OnChatReceiveListener chatReceiveListener;
	private static ECVoIPCallManager callManager;
	private static ECVoIPSetupManager setupManager;
	private static ECChatManager chatManager;
	private static ECMeetingManager meetingManager;

	/** Runs r on the main thread, where the platform delivers every callback. */
	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static boolean isConnected() {
		return userId != null;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void initial(Context context, final InitListener listener) {
		if (context == null) {
			post(() -> listener.onError(new IllegalArgumentException("context is null")));
			return;
		}
		if (!initialized) {
			initialized = true;
			callManager = new ECVoIPCallManager();
			setupManager = new ECVoIPSetupManager();
			chatManager = new ECChatManager();
			meetingManager = new ECMeetingManager();
		}
		Log.i(TAG, "initial");
		post(listener::onInitialized);
	}

	public static void unInitial() {
		Log.i(TAG, "unInitial");
		initialized = false;
		userId = null;
		connectListener = null;
		chatReceiveListener = null;
		callManager = null;
		setupManager = null;
		chatManager = null;
		meetingManager = null;
	}

	public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
		connectListener = listener;
	}

	public static void setOnChatReceiveListener(OnChatReceiveListener listener) {
		chatReceiveListener = listener;
	}

	/** Signs in when the params are complete; the result reaches the connect listener. */
	public static void login(ECInitParams params) {
		if (!initialized) {
			Log.w(TAG, "login before initial: ignored");
			return;
		}
		final boolean ok = params != null && params.validate();
		userId = ok ? params.userid : null;
		Log.i(TAG, ok ? "login " + userId + ": connected" : "login refused: init params incomplete");
		post(() -> {
			if (connectListener == null) {
				return;
			}
			connectListener.onConnect();
			if (ok) {
				connectListener.onConnectState(ECConnectState.CONNECT_SUCCESS, new ECError(200, "connected"));
			} else {
				connectListener.onConnectState(ECConnectState.CONNECT_FAILED, new ECError(-1, "init params incomplete"));
			}
		});
	}

	public static void logout(final OnLogoutListener listener) {
		Log.i(TAG, "logout " + userId);
		userId = null;
		post(listener::onLogout);
	}

	/** Only accounts signed in on this platform are online; this device knows its own. */
	public static void getUserState(final String user, final OnGetUserStateListener listener) {
		// Online here means signed in on this device; the platform SDK asks its server.
		final ECUserState state = new ECUserState(user, user != null && user.equals(userId));
		Log.i(TAG, "getUserState " + state);
		post(() -> listener.onGetUserState(new ECError(200, "ok"), state));
	}

	public static ECVoIPCallManager getECVoIPCallManager() {
		return callManager;
	}

	public static ECVoIPSetupManager getECVoIPSetupManager() {
		return setupManager;
	}

	public static ECChatManager getECChatManager() {
		return chatManager;
	}

	public static ECMeetingManager getECMeetingManager() {
		return meetingManager;
	}
}

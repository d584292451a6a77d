// Stand-in for the chat SDK: places and ends one video call and reports its state on the main thread.
package com.easemob.chat;

import android.util.Log;

public class EMCallManager {

	public enum CallState { CONNECTING, RINGING, DISCONNECTED }

	public interface CallStateListener {
		void onCallStateChanged(CallState state);
	}

	private static final EMCallManager instance = new EMCallManager();
	/** The callee of the call in progress, null when there is none. */
	private String callee;
	private CallStateListener listener;

	public static EMCallManager getInstance() {
		return instance;
	}

	/** Calls username; signed in, the call connects and rings there, else it ends at once. */
	public void makeVideoCall(String username, CallStateListener listener) {
		this.listener = listener;
		if (!EMChatManager.getInstance().isConnected()) {
			Log.w(EMChatManager.TAG, "makeVideoCall " + username + ": not connected");
			report(CallState.DISCONNECTED);
			return;
		}
		callee = username;
		Log.i(EMChatManager.TAG, "makeVideoCall " + username);
		report(CallState.CONNECTING);
		report(CallState.RINGING);
	}

	public void endCall() {
		if (callee != null) {
			Log.i(EMChatManager.TAG, "endCall " + callee);
			callee = null;
			report(CallState.DISCONNECTED);
		}
	}

	private void report(final CallState state) {
		final CallStateListener l = listener;
		EMChatManager.post(() -> l.onCallStateChanged(state));
	}
}

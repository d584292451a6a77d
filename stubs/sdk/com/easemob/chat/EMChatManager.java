// Stand-in for the chat SDK: signs in to the chat server and keeps the connection state.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;

public class EMChatManager {

	static final String TAG = "EMChat";
	private static final EMChatManager instance = new EMChatManager();
	/** The signed-in account, null while not connected. */
	private String user;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Runs r on the main thread, where the chat SDK delivers callbacks. */
	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Connects as user; an empty user or password is refused with onError. */
	public void login(final String user, String password, final EMCallBack callback) {
		// Any non-empty password connects here; the chat SDK checks it with its server.
		if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
			Log.w(TAG, "login refused: user or password empty");
			post(() -> callback.onError(-1, "user or password empty"));
			return;
		}
		this.user = user;
		Log.i(TAG, "login " + user + ": connected");
		post(callback::onSuccess);
	}

	public boolean isConnected() {
		return user != null;
	}

	/** Loads the conversations stored on this device; the stand-in stores none. */
	public void loadAllConversations() {
		Log.i(TAG, "loadAllConversations for " + user + ": 0");
	}
}

// Stand-in for the chat SDK: the groups stored on this device (the stand-in stores none).
package com.easemob.chat;

import android.util.Log;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
		Log.i(EMChatManager.TAG, "loadAllGroups: 0");
	}
}

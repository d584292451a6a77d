package com.meltavel.ic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KaiJiBroadcastReceive extends BroadcastReceiver{

	/**
	 * Accepts the broadcast and does nothing with it; onReceive has an empty body.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
	}
}

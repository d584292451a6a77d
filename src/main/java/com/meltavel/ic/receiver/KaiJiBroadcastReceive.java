/*
 * Opens LoginActivity in a new task once the device finishes booting, but only when ContextManager
 * reports the "KAIJI" status as set.
 */
package com.meltavel.ic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meltavel.ic.activitys.LoginActivity;
import com.meltavel.ic.common.ContextManager;

public class KaiJiBroadcastReceive extends BroadcastReceiver{

	/**
	 * 开机完成时，若设置了开机自动运行，则打开应用
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
				&& new ContextManager(context).GetStatus("KAIJI")) {
			Intent start = new Intent(context, LoginActivity.class);
			// A receiver's Context is not an Activity, so startActivity needs
			// FLAG_ACTIVITY_NEW_TASK here.
			start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(start);
		}
	}
}

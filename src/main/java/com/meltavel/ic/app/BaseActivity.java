/*
 * Base for the app's activities: on creation it builds a dim-screen wake lock tagged with the
 * concrete class name and registers the activity with AppManager, and on destroy asks AppManager
 * to finish it. Subclasses choose when to hold the lock through acquireWakeLock and
 * releaseWakeLock; both dereference the lock, so they need onCreate to have run.
 */
package com.meltavel.ic.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;

import com.meltavel.ic.common.AppManager;

public abstract class BaseActivity extends Activity implements View.OnClickListener {
	public PowerManager powerManager;
	public PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 阻止系统休眠
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
				"CALL_ACTIVITY#" + getClass().getName());
		AppManager.getAppManager().addActivity(this);
	}

	/**
	 * 释放系统休眠锁
	 */
	protected void releaseWakeLock() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * 申请系统休眠锁
	 */
	protected void acquireWakeLock() {
		if (!wakeLock.isHeld()) {
			// Turning off reference counting means one release drops the lock, however many times
			// acquire has run.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}

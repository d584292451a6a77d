/*
 * Keeps one lazily created, shared list of open activities so screens can be finished singly or
 * all together.
 */
package com.meltavel.ic.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的Activity
 */
public class AppManager {

	private static AppManager instance;
	private List<Activity> activities = new ArrayList<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 移除并结束activity */
	public void finishActivity(Activity activity) {
		activities.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	public void finishAllActivity() {
		// Loops over a copy because finishActivity removes from the list being walked, which would
		// otherwise throw ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			finishActivity(activity);
		}
	}
}

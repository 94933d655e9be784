/*
 * Holds one shared list of open activities so AppExit can finish every registered screen at once;
 * BaseActivity adds each on create and removes it on destroy.
 */
package com.garvemex.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理打开的界面，用于退出应用
 */
public class AppManager {
	private static final AppManager instance = new AppManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	private AppManager() {
	}

	public static AppManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 退出应用：关闭所有打开的界面
	 */
	public void AppExit(Context context) {
		// Iterates a copy, so removals from the live list cannot upset the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}

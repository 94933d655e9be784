/*
 * Base for screens: each instance stays registered with AppManager from onCreate to onDestroy so
 * AppExit can reach it, and subclasses get helpers that start another screen with optional extras.
 */
package com.garvemex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garvemex.app.AppManager;

/**
 * 界面基类：登记到AppManager，并提供界面跳转方法
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy keeps AppExit from finishing an activity that is
		// already being destroyed.
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/** 获取控件 */
	protected abstract void findViewByIds();

	/** 设置监听 */
	protected abstract void setOnListeners();

	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	protected void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/** 按类名跳转，如登录后的goto */
	protected void openActivity(String className, Bundle bundle) {
		Intent intent = new Intent();
		// The class name is resolved in this app's package, so a wrong name fails only when
		// startActivity runs.
		intent.setClassName(this, className);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
}

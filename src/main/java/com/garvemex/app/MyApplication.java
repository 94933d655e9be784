/*
 * Holds login state in static fields that any screen can read, and on startup sets the default
 * cookie handler and the payment trade URL before any activity is created.
 */
package com.garvemex.app;

import android.app.Application;

import com.garvemex.app.bean.Person;
import com.garvemex.app.uppayplugin.util.UpmpConfig;

import java.net.CookieHandler;
import java.net.CookieManager;

public class MyApplication extends Application {
	/** 当前登录的会员，未登录为null */
	public static Person user;
	/** 本进程是否已检查过版本更新，未检查为null */
	public static String firtFlag;
	/** 会员身份证号（选择乘客时取得） */
	public static String userPid;

	@Override
	public void onCreate() {
		super.onCreate();
		// 保存登录后的会话cookie，后续请求带上
		CookieHandler.setDefault(new CookieManager());
		// 支付网关与票务服务器在同一台服务器上
		UpmpConfig.TRADE_URL = getString(R.string.server_url) + UpmpConfig.TRADE_PATH;
	}
}

/*
 * Main navigation screen with four tiles, each opening another screen. On creation it asks Update
 * for the server version, but only while MyApplication.firtFlag is null. The personal center tile
 * opens directly when MyApplication.user is set. Otherwise it opens LoginActivity with a "goto"
 * class name so the login screen can forward there afterwards. The first back press asks for
 * confirmation before AppManager exits the app, and other keys go to the superclass.
 */
package com.garvemex.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.garvemex.app.AppManager;
import com.garvemex.app.MyApplication;
import com.garvemex.app.R;
import com.garvemex.app.utils.Update;
import com.garvemex.app.widget.RippleLayout;

// 第一导航页面
public class FirstPageActivity extends BaseActivity implements View.OnClickListener {
	private RippleLayout ticket;
	private RippleLayout wifi_car;
	private RippleLayout personcenter;
	private RippleLayout express_mail;// 邮件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstpage);
		// The version check runs only while firtFlag is null, and this class never assigns it.
		if (MyApplication.firtFlag == null) {
			new Update(this).getServerVer();
		}
		// findViewByIds must run before setOnListeners, which dereferences the fields it fills.
		findViewByIds();
		setOnListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ticket: // 汽车票
			openActivity(MainActivity.class);
			break;
		case R.id.wifi_car: // 巴士WIFI
			openActivity(BusWifiActivity.class);
			break;
		case R.id.personcenter: // 个人中心
			if (MyApplication.user != null) {
				openActivity(PersonalCenterActivity.class);
			} else {
				Bundle bundle = new Bundle();
				// LoginActivity reads this fully qualified name from its "goto" extra and opens
				// that class after a successful login.
				bundle.putString("goto",
						"com.garvemex.app.activity.PersonalCenterActivity");
				openActivity(LoginActivity.class, bundle);
			}
			break;
		case R.id.express_mail: // 快递
			openActivity(PackageExpressActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViewByIds() {
		ticket = (RippleLayout) findViewById(R.id.ticket);
		wifi_car = (RippleLayout) findViewById(R.id.wifi_car);
		personcenter = (RippleLayout) findViewById(R.id.personcenter);
		express_mail = (RippleLayout) findViewById(R.id.express_mail);
	}

	@Override
	protected void setOnListeners() {
		ticket.setOnClickListener(this);
		wifi_car.setOnClickListener(this);
		personcenter.setOnClickListener(this);
		express_mail.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first back event is intercepted; returning true consumes it, so the activity
		// does not finish until the user confirms.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			dialog();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppManager.getInstance().AppExit(getApplicationContext());
			}
		});
		// Cancel does nothing beyond the dialog's default dismissal, leaving the user on this
		// screen.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

}

/*
 * Shows a static page whose only behaviour is the top bar button, which closes the screen.
 */
package com.garvemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garvemex.app.R;

public class PackageExpressActivity extends BaseActivity {

	/**
	 * 返回按钮
	 */
	private Button topbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_package_express);
		// 初始化控件
		findViewByIds();
		// 设置点击监听器
		setOnListeners();
	}

	/**
	 * 获取控件的方法
	 */
	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
	}

	/**
	 * 设置点击监听器
	 */
	@Override
	protected void setOnListeners() {
		// Finishing returns to whichever screen launched this one; no result is ever set here.
		topbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

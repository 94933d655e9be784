/*
 * Static insurance agreement screen that inflates its layout and wires only the title bar button,
 * which closes the screen.
 */
package com.garvemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garvemex.app.R;

// 保险协议
public class InsAgreementActivity extends BaseActivity implements
		View.OnClickListener {
	private Button topbar;// 标题栏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ins_agreement);

		// findViewByIds must run before setOnListeners, which uses the topbar field it assigns.
		findViewByIds();
		setOnListeners();

	}

	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
	}

	@Override
	protected void setOnListeners() {
		topbar.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar: // 标题栏
			finish();
			break;
		default:
			break;
		}
	}

}

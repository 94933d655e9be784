/*
 * Shows the service fee layout with a single top-bar button that closes the screen.
 */
package com.garvemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garvemex.app.R;

public class ServiceFeeActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private Button topbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servicefree);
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
		case R.id.topbar:
			// Only the top-bar button is registered with this listener, so the default branch is
			// never reached from this screen's own views.
			finish();
			break;
		default:
			break;
		}

	}
}

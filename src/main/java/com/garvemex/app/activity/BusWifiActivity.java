/*
 * Shows a static bus Wi-Fi information screen from its layout; the top bar button only closes the
 * activity.
 */
package com.garvemex.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garvemex.app.R;

public class BusWifiActivity extends BaseActivity {

	private Button topbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_wifi);
		findViewByIds();
		setOnListeners();
		
	}

	@Override
	protected void findViewByIds() {
		topbar = (Button)findViewById(R.id.topbar);
	}

	@Override
	protected void setOnListeners() {
		// The top bar here is a plain Button found by id, so an ordinary click listener is enough.
		topbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BusWifiActivity.this.finish();
				
			}
		});
		
	}

}

/*
 * Displays the spinner dialog layout and nothing more; the overridden view lookup and listener
 * hooks are empty.
 */
package com.garvemex.app.activity;

import android.os.Bundle;

import com.garvemex.app.R;

public class SpinnerDialogActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spinner_dialog);
	}

	@Override
	protected void findViewByIds() {
		
	}

	@Override
	protected void setOnListeners() {
		
	}

}

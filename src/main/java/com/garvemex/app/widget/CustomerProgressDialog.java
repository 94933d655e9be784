/*
 * Untitled dialog with a spinner and a "加载中..." label, built in code by createDialog. That is the
 * only way to get one, since the constructor is private.
 */
package com.garvemex.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

// 加载中对话框
public class CustomerProgressDialog extends Dialog {

	private CustomerProgressDialog(Context context) {
		super(context);
	}

	public static CustomerProgressDialog createDialog(Context context) {
		CustomerProgressDialog dialog = new CustomerProgressDialog(context);
		// The title feature must be requested before setContentView below.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView tv = new TextView(context);
		tv.setText("加载中...");
		tv.setPadding(pad, 0, 0, 0);
		layout.addView(tv);
		dialog.setContentView(layout);
		// Outside taps do nothing, but the dialog stays cancelable, so the back key can still
		// close it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public void startProgressDialog() {
		show();
	}

	public void stopProgressDialog() {
		// The isShowing check makes repeated stops harmless.
		if (isShowing()) {
			dismiss();
		}
	}
}

/*
 * Shows a long toast offset from the top-start corner to the anchor view's screen coordinates, and
 * cancels it ms milliseconds later on the main thread. An ms beyond the long duration cannot make
 * it stay longer.
 */
package com.garvemex.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

// 在指定控件旁显示的提示，显示指定毫秒后取消
public class CustomToastView {
	private Context context;
	private View anchor;

	public CustomToastView(Context context, View anchor) {
		this.context = context;
		this.anchor = anchor;
	}

	public void showCustomToast(String text, int ms) {
		final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		toast.setGravity(Gravity.TOP | Gravity.START, location[0], location[1]);
		toast.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, ms);
	}
}

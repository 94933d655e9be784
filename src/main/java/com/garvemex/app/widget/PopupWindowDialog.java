package com.garvemex.app.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvemex.app.R;

// 全屏提示弹窗：点击弹框外或点击文字关闭
public class PopupWindowDialog extends PopupWindow {

	/**
	 * Full-screen, focusable popup over a half-transparent black backdrop. It shows text in the
	 * layout's tvMessage and closes on a tap on that text or on a touch released outside the box
	 * view popLayoutId.
	 */
	public PopupWindowDialog(Activity context, int layoutId, int popLayoutId, String text) {
		super(context);
		final View view = LayoutInflater.from(context).inflate(layoutId, null);
		final View popLayout = view.findViewById(popLayoutId);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
		tvMessage.setText(text);
		tvMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 触摸落在弹框之外时关闭
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Rect rect = new Rect();
					// getDrawingRect gives the box in its own coordinates; the offset converts it
					// to the root's coordinates, which the event uses. The step is skipped when
					// the box is the root itself.
					popLayout.getDrawingRect(rect);
					if (popLayout != view) {
						((ViewGroup) view).offsetDescendantRectToMyCoords(popLayout, rect);
					}
					if (!rect.contains((int) event.getX(), (int) event.getY())) {
						dismiss();
					}
				}
				// Every touch is consumed, so touches on the backdrop go no further.
				return true;
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.argb(128, 0, 0, 0)));
	}
}

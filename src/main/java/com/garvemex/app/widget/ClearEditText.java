/*
 * EditText that shows a clear icon at the right while it has focus and text, and empties itself
 * when that icon is tapped. Focus changes and text changes both go through setClearIconVisible,
 * which swaps only the right compound drawable.
 */
package com.garvemex.app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

// 有内容且有焦点时右边显示清除图标，点击图标清空
public class ClearEditText extends EditText {
	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Uses a right drawable set in the layout if there is one; otherwise it uses the platform
		// clear icon.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
		}
		int size = (int) (24 * getResources().getDisplayMetrics().density);
		// setCompoundDrawables draws with the drawable's own bounds, so the icon needs a size: 24
		// dp square.
		clearDrawable.setBounds(0, 0, size, size);
		setClearIconVisible(false);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 父类构造时也会调用，此时图标还没准备好
		if (clearDrawable != null) {
			setClearIconVisible(hasFocus() && text.length() > 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 触摸点落在图标区域
			boolean touchIcon = event.getX() > getWidth() - getTotalPaddingRight()
					&& event.getX() < getWidth() - getPaddingRight();
			// The icon lies between the plain right padding and the total right padding, which
			// adds the drawable's width and the drawable padding.
			if (touchIcon) {
				// Clearing fires onTextChanged, which hides the icon; the event still reaches
				// super for cursor and focus handling.
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] ds = getCompoundDrawables();
		setCompoundDrawables(ds[0], ds[1], visible ? clearDrawable : null, ds[3]);
	}
}

/*
 * Spinner that ignores a change to any position whose SpinnerItem is not enabled, keeping the
 * current choice. The list given to setList must follow the same order as the adapter's positions.
 */
package com.garvemex.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import com.garvemex.app.bean.SpinnerItem;

import java.util.List;

// 不可选（不售）的项不能被选中的下拉框
public class CustomerSpinner extends Spinner {
	private List<SpinnerItem> list;

	public CustomerSpinner(Context context) {
		super(context);
	}

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setList(List<SpinnerItem> list) {
		this.list = list;
	}

	@Override
	public void setSelection(int position) {
		if (refuse(position)) {
			return;
		}
		super.setSelection(position);
	}

	@Override
	public void setSelection(int position, boolean animate) {
		if (refuse(position)) {
			return;
		}
		super.setSelection(position, animate);
	}

	// 换到一个不可选的项时拒绝，选中项不变
	private boolean refuse(int position) {
		// Lets the change through when there is no list, the position is outside the list or
		// already selected, or the item is enabled.
		if (list == null || position < 0 || position >= list.size()
				|| position == getSelectedItemPosition() || list.get(position).isEnabled()) {
			return false;
		}
		return true;
	}
}

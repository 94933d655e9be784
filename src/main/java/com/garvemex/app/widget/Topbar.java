/*
 * RelativeLayout title bar built in code: a "返回" button at the left, a "更多" button at the right,
 * and a centred white title read from the titleText attribute. Both button clicks go to the
 * TopbarClickListener when one is set.
 */
package com.garvemex.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvemex.app.R;

// 标题栏：左边返回按钮，中间标题，右边按钮
public class Topbar extends RelativeLayout {
	private Button leftButton;
	private Button rightButton;
	private TextView tvTitle;
	private TopbarClickListener listener;

	public interface TopbarClickListener {
		void leftClick();

		void rightClick();
	}

	public Topbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 布局中的 titleText 属性
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.Topbar);
		String title = ta.getString(R.styleable.Topbar_titleText);
		// TypedArray instances are pooled, so it is recycled as soon as the title has been read.
		ta.recycle();

		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		setMinimumHeight(height);
		setBackgroundColor(Color.parseColor("#1E88E5"));

		leftButton = new Button(context);
		leftButton.setText("返回");
		rightButton = new Button(context);
		rightButton.setText("更多");
		tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setGravity(Gravity.CENTER);

		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		leftParams.addRule(CENTER_VERTICAL);
		addView(leftButton, leftParams);

		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		rightParams.addRule(CENTER_VERTICAL);
		addView(rightButton, rightParams);

		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The title is centred in the whole bar, not between the buttons, so a long title can run
		// under them.
		titleParams.addRule(CENTER_IN_PARENT);
		addView(tvTitle, titleParams);

		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks made before setOnTopbarClickListener, or after it is given null, are
				// ignored.
				if (listener != null) {
					listener.leftClick();
				}
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.rightClick();
				}
			}
		});
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	// 右边按钮是否显示
	public void setRightIsVisable(boolean visable) {
		// GONE rather than INVISIBLE, so the hidden button takes no space.
		rightButton.setVisibility(visable ? View.VISIBLE : View.GONE);
	}

	public void setOnTopbarClickListener(TopbarClickListener listener) {
		this.listener = listener;
	}
}

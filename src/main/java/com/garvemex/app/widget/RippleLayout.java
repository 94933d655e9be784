/*
 * RelativeLayout that, on each touch down, grows a translucent circle from the touch point to the
 * farthest corner over 400 ms. The circle is drawn above the children in dispatchDraw and cleared
 * when the animation ends.
 */
package com.garvemex.app.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

// 点击时从触摸点扩散一个半透明圆的布局
public class RippleLayout extends RelativeLayout {
	private Paint paint;
	private float centerX, centerY;
	private float radius;
	private ValueAnimator animator;

	public RippleLayout(Context context) {
		this(context, null);
	}

	public RippleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.argb(60, 0, 0, 0));
		setWillNotDraw(false);
		// Clickable, so super.onTouchEvent keeps the rest of any gesture the children do not take.
		setClickable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			centerX = event.getX();
			centerY = event.getY();
			startRipple();
		}
		return super.onTouchEvent(event);
	}

	private void startRipple() {
		if (animator != null) {
			// Cancelling also runs the end listener, which resets radius to 0 before the new
			// ripple starts.
			animator.cancel();
		}
		// 半径扩到能盖住整个布局
		float max = (float) Math.hypot(Math.max(centerX, getWidth() - centerX),
				Math.max(centerY, getHeight() - centerY));
		// The end radius reaches the farthest corner: in a 300x100 layout touched at (50, 20) it
		// is hypot(250, 80), about 262.
		animator = ValueAnimator.ofFloat(0, max);
		animator.setDuration(400);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				radius = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				radius = 0;
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (radius > 0) {
			canvas.drawCircle(centerX, centerY, radius, paint);
		}
	}
}

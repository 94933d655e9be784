/*
 * Custom view that paints the digits given to setCheckNum on a light grey box, each with random
 * vertical jitter, then covers them with three random lines and thirty random dots. With no digits
 * set it paints only the background. Every draw re-rolls the jitter and the noise, so each
 * invalidate, including invaliChenkNum, shows a new scramble of the same digits.
 */
package com.garvemex.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

// 画验证码的控件：4个数字加干扰线和干扰点
public class CheckAction extends View {
	private int[] checkNum;
	private Paint paint;
	private Random random = new Random();

	public CheckAction(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setCheckNum(int[] checkNum) {
		this.checkNum = checkNum;
	}

	// 重画
	public void invaliChenkNum() {
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// Asks for 80x36 dp, which resolveSize keeps unless the parent's spec is exact or smaller.
		setMeasuredDimension(resolveSize((int) (80 * density), widthMeasureSpec),
				resolveSize((int) (36 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		canvas.drawColor(Color.rgb(230, 230, 230));
		if (checkNum == null) {
			return;
		}
		// 数字
		paint.setStrokeWidth(1);
		paint.setColor(Color.BLACK);
		paint.setTextSize(height * 0.6f);
		// Digits are centred in n+1 equal gaps: for four digits at width 200, x is 40, 80, 120 and
		// 160.
		float step = width / (checkNum.length + 1f);
		for (int i = 0; i < checkNum.length; i++) {
			// The baseline is 0.7h shifted by a value from -h/12 up to h/6-1-h/12; at h=72 that is
			// -6..+5 pixels. max(1, ...) keeps nextInt's bound positive on views shorter than 6
			// pixels.
			float y = height * 0.7f + random.nextInt(Math.max(1, height / 6)) - height / 12f;
			canvas.drawText(String.valueOf(checkNum[i]), step * (i + 1), y, paint);
		}
		// 干扰线
		paint.setStrokeWidth(2);
		for (int i = 0; i < 3; i++) {
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			canvas.drawLine(random.nextInt(width + 1), random.nextInt(height + 1),
					random.nextInt(width + 1), random.nextInt(height + 1), paint);
		}
		// 干扰点
		paint.setStrokeWidth(3);
		for (int i = 0; i < 30; i++) {
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			canvas.drawPoint(random.nextInt(width + 1), random.nextInt(height + 1), paint);
		}
	}
}

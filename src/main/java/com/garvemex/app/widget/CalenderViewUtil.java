/*
 * Month calendar view. setMonth fills days with 42 consecutive midnights, starting on the Sunday
 * on or before the 1st. onDraw paints them under a weekday row. onTouchEvent maps a tap to a cell,
 * updates the selection and reports it to the listener. All of these share curMonth, days and the
 * selection dates. Every date is truncated to midnight, so equality and before/after tests compare
 * whole days.
 */
package com.garvemex.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

// 月历：7列 x 7行，第0行是星期，1..6行是日期（从1号当天或之前的周日开始）
public class CalenderViewUtil extends View {
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private Paint paint;
	private Calendar curMonth;// 当前显示月份的1号
	/**
	 * Six rows always suffice: a 31-day month that starts on a Saturday needs 6 + 31 = 37 cells.
	 */
	private Date[] days = new Date[42];// 格子里的日期
	private Date selectedStartDate;
	private Date selectedEndDate;
	private Date downDate;// 最近点击的日期
	/**
	 * When true, a second tap after a single-day selection extends it to a range.
	 */
	private boolean selectMore;
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	public CalenderViewUtil(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		setMonth(new Date());
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
	}

	// 显示该日期所在月份，并选中该日期
	public void setCalendarData(Date date) {
		Date day = dayStart(date);
		selectedStartDate = day;
		selectedEndDate = day;
		downDate = day;
		setMonth(day);
	}

	public String getYearAndmonth() {
		// The month is 1-based and not zero-padded, so January gives "<year>-1".
		return curMonth.get(Calendar.YEAR) + "-" + (curMonth.get(Calendar.MONTH) + 1);
	}

	public String clickLeftMonth() {
		curMonth.add(Calendar.MONTH, -1);
		setMonth(curMonth.getTime());
		return getYearAndmonth();
	}

	public String clickRightMonth() {
		curMonth.add(Calendar.MONTH, 1);
		setMonth(curMonth.getTime());
		return getYearAndmonth();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	// 计算某月的42个格子
	private void setMonth(Date date) {
		curMonth = Calendar.getInstance();
		curMonth.setTime(dayStart(date));
		curMonth.set(Calendar.DAY_OF_MONTH, 1);
		Calendar cal = (Calendar) curMonth.clone();
		// DAY_OF_WEEK minus SUNDAY is the number of days since Sunday. A 1st on a Wednesday (4)
		// steps back 3 days; a 1st on a Sunday stays put.
		cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		for (int i = 0; i < days.length; i++) {
			days[i] = cal.getTime();
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		invalidate();
	}

	private static Date dayStart(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	private boolean inCurMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.YEAR) == curMonth.get(Calendar.YEAR)
				&& cal.get(Calendar.MONTH) == curMonth.get(Calendar.MONTH);
	}

	private boolean isSelected(Date date) {
		if (selectedStartDate == null || selectedEndDate == null) {
			return false;
		}
		// An inclusive range test; it works because grid days and selection dates are all at
		// midnight.
		return !date.before(selectedStartDate) && !date.after(selectedEndDate);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// The width comes straight from the spec, even under AT_MOST; only an unspecified
			// width falls back to 320 dp.
			width = (int) (320 * getResources().getDisplayMetrics().density);
		}
		// 高度不固定时取宽度的6/7
		int height = resolveSize(width * 6 / 7, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 7f;
		float cellHeight = getHeight() / 7f;
		paint.setTextSize(Math.min(cellWidth, cellHeight) * 0.4f);
		// ascent is negative, so subtracting this average moves the baseline down and centres the
		// glyphs vertically in each cell.
		float textOffset = (paint.descent() + paint.ascent()) / 2;
		canvas.drawColor(Color.WHITE);
		// 星期
		paint.setColor(Color.DKGRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), cellHeight * 0.5f - textOffset, paint);
		}
		// 日期
		Calendar cal = Calendar.getInstance();
		for (int i = 0; i < days.length; i++) {
			int col = i % 7;
			int row = i / 7 + 1;
			if (isSelected(days[i])) {
				paint.setColor(Color.parseColor("#1E88E5"));
				canvas.drawRect(col * cellWidth, row * cellHeight, (col + 1) * cellWidth,
						(row + 1) * cellHeight, paint);
				paint.setColor(Color.WHITE);
			} else if (inCurMonth(days[i])) {
				paint.setColor(Color.BLACK);
			} else {
				paint.setColor(Color.LTGRAY);
			}
			cal.setTime(days[i]);
			canvas.drawText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)), cellWidth * (col + 0.5f),
					cellHeight * (row + 0.5f) - textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Claiming DOWN is what makes the view receive the later UP.
			return true;
		case MotionEvent.ACTION_UP:
			int col = (int) (event.getX() / (getWidth() / 7f));
			int row = (int) (event.getY() / (getHeight() / 7f));
			// Row 0 is the weekday header; taps there and taps off the grid are ignored.
			if (row < 1 || row > 6 || col < 0 || col > 6) {
				return true;
			}
			downDate = days[(row - 1) * 7 + col];
			// Outside range mode, or when nothing or a range is already selected, the tap starts a
			// new single day. Otherwise it extends the single day: with the 5th selected, tapping
			// the 3rd gives 3rd–5th and tapping the 9th gives 5th–9th. A third tap starts over.
			if (!selectMore || selectedStartDate == null
					|| !selectedStartDate.equals(selectedEndDate)) {
				// 单选，或开始新的一段
				selectedStartDate = downDate;
				selectedEndDate = downDate;
			} else if (downDate.before(selectedStartDate)) {
				selectedEndDate = selectedStartDate;
				selectedStartDate = downDate;
			} else {
				selectedEndDate = downDate;
			}
			invalidate();
			if (onItemClickListener != null) {
				onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
			}
			return true;
		default:
			return true;
		}
	}
}

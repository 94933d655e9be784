/*
 * Shows a month calendar for picking one departure date and hands the pick back to the caller.
 * onCreate reads three string extras: the starting departure date, the latest allowed end date and
 * an HTML message. It shows the calendar at the parsed departure date and keeps the header label
 * matched to the month as the arrow buttons move it. A tapped day is accepted only if it falls
 * between today and the end date, inclusive. It is then returned in the departure_date extra and
 * the screen closes; otherwise the message is toasted. The back key also closes the screen,
 * returning today's date.
 */
package com.garvemex.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvemex.app.R;
import com.garvemex.app.utils.TimeUtils;
import com.garvemex.app.widget.CalenderViewUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalenderViewActivity extends Activity{

	private CalenderViewUtil calendar;

	private ImageButton calendarLeft;

	private TextView calendarCenter;

	private ImageButton calendarRight;

	private SimpleDateFormat format;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calender_view);
		// Both the parsed extras and the returned extra use the yyyy-MM-dd pattern.
		format = new SimpleDateFormat("yyyy-MM-dd");

		calendar = (CalenderViewUtil) findViewById(R.id.calendar);
		calendar.setSelectMore(false);
		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);
		final String preDate = getIntent().getStringExtra("end_date");
		final String message = getIntent().getStringExtra("message");
		Log.i("TTGG",preDate);
		try {
			// If this extra cannot be parsed, the exception is only printed and the calendar stays
			// on whatever month it starts with.
			Date date = format.parse(getIntent().getStringExtra("departure_date"));
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// getYearAndmonth, clickLeftMonth and clickRightMonth all give a year-month string split
		// on '-', with the year at index 0 and the month at index 1, shown as year年month月.
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
		calendarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String[] ya = calendar.clickLeftMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});

		calendarRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] ya = calendar.clickRightMonth().split("-");
				calendarCenter.setText(ya[0] + "年" + ya[1] + "月");
			}
		});

		calendar.setOnItemClickListener(new CalenderViewUtil.OnItemClickListener() {
			public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
				try {
					Date endDate = f.parse(preDate);
					// Formatting and parsing again drops the time of day, so the checks below
					// compare calendar days only; for example, today at noon compares equal to
					// today.
					Date date = f.parse(f.format(downDate));
					Date todayDate = f.parse(f.format(new Date()));
					// Date.compareTo returns -1 only when earlier, so the day must be on or before
					// the end date and on or after today, both ends included.
					if(endDate.compareTo(date)!=-1 && date.compareTo(todayDate)!=-1 ){
						Intent data = new Intent();
						String dateStr = format.format(date);
						data.putExtra("departure_date", dateStr);
						// The chosen date goes back with RESULT_CANCELED, the same code the
						// back-key path uses; only the extra's value tells the two apart.
						setResult(RESULT_CANCELED, data);
						Toast.makeText(getApplicationContext(), format.format(date), Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(getApplicationContext(), Html.fromHtml(message), Toast.LENGTH_LONG).show();
					}

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back returns today's date, formatted with TimeUtils.DATE_FORMAT_DATE; any other key goes
		// straight to the default handling.
		Intent data = new Intent();
		data.putExtra("departure_date", TimeUtils.DATE_FORMAT_DATE.format(new Date()));
		setResult(RESULT_CANCELED, data);
		finish();
		return super.onKeyDown(keyCode, event);
	}
}

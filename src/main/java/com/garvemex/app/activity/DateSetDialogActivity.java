/*
 * Picker dialog that opens on the departure_date extra, or on today when that is absent or
 * unparsable. It allows only today onward unless a subclass makes fromToday return false, and it
 * is capped at end_date when that parses. On OK it returns the picked day, formatted by
 * TimeUtils.DATE_FORMAT_DATE, under departure_date.
 */
package com.garvemex.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.garvemex.app.R;
import com.garvemex.app.utils.TimeUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * 选择日期对话框：departure_date为初始日期，可选今天到end_date。
 * 结果总是RESULT_CANCELED，带departure_date（返回键时为原日期）
 */
public class DateSetDialogActivity extends BaseActivity {

	private DatePicker datePicker;
	private Button btn_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_set_dialog);
		// 按返回键时也带回原日期
		Intent data = new Intent();
		data.putExtra("departure_date", getIntent().getStringExtra("departure_date"));
		// Set before anything else so backing out still returns the original text, which may
		// itself be null.
		setResult(RESULT_CANCELED, data);
		findViewByIds();
		setOnListeners();
	}

	/** 是否只能从今天起选择 */
	protected boolean fromToday() {
		return true;
	}

	@Override
	protected void findViewByIds() {
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		btn_ok = (Button) findViewById(R.id.btn_ok);

		// Midnight today serves as both the lower bound and the default start, so the current day
		// stays selectable.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Calendar start = Calendar.getInstance();
		// Example: with no departure_date the picker opens on today.
		start.setTime(parse(getIntent().getStringExtra("departure_date"), today.getTime()));
		Date end = parse(getIntent().getStringExtra("end_date"), null);

		// No change listener is given; the picked values are read only when OK is pressed.
		datePicker.init(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
				start.get(Calendar.DAY_OF_MONTH), null);
		if (fromToday()) {
			datePicker.setMinDate(today.getTimeInMillis());
		}
		if (end != null) {
			datePicker.setMaxDate(end.getTime());
		}
	}

	@Override
	protected void setOnListeners() {
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				c.clear();
				// DatePicker months are zero-based like Calendar's, so they pass straight through;
				// the clear call above leaves the time at midnight.
				c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				Intent data = new Intent();
				data.putExtra("departure_date", TimeUtils.DATE_FORMAT_DATE.format(c.getTime()));
				setResult(RESULT_CANCELED, data);
				finish();
			}
		});
	}

	/** yyyy-MM-dd转日期，无法解析时返回def */
	private Date parse(String text, Date def) {
		if (text == null) {
			return def;
		}
		try {
			return TimeUtils.DATE_FORMAT_DATE.parse(text);
		} catch (ParseException e) {
			return def;
		}
	}
}

/*
 * Collects order-search criteria (a date range, a date type and an order state) and passes them to
 * MyOrderActivity as bundle extras. Both date buttons start with today's date. Each one opens
 * DateSetDialogQueryOrderActivity for a result, and onActivityResult writes the picked date back
 * into that button's text.
 */
package com.garvemex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.garvemex.app.R;
import com.garvemex.app.utils.OrderStateEnum;
import com.garvemex.app.utils.TimeUtils;

import java.util.Date;

public class QueryOrderActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private Button topbar;
	//底部按钮
	private Button btn_ok;
	private Spinner etOrderType;//日期类型下拉框
	private Spinner etOrderState;
	private Button etStartDate;
	private Button etEndDate;

	/**
	 * Upper bound passed to the date picker as "end_date" for both the start and the end picker.
	 */
	private String endDate = "2215-05-15";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_order);
		context = this;
		findViewByIds();
		setOnListeners();
	}

	@Override
	protected void findViewByIds() {
		topbar = (Button) findViewById(R.id.topbar);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		etStartDate = (Button) findViewById(R.id.etStartDate);
		etEndDate = (Button) findViewById(R.id.etEndDate);
		etOrderType = (Spinner) findViewById(R.id.etOrderType);
		etOrderState = (Spinner) findViewById(R.id.etOrderState);
		// Today's date, formatted with TimeUtils.DATE_FORMAT_DATE, seeds both buttons, so the
		// default range is a single day.
		String date = TimeUtils.DATE_FORMAT_DATE.format(new Date());
		etStartDate.setText(date);
		etEndDate.setText(date);
	}

	@Override
	protected void setOnListeners() {
		topbar.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		etStartDate.setOnClickListener(this);
		etEndDate.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar:
			finish();
			break;
		case R.id.btn_ok://确定
			Bundle bundle = new Bundle();
			bundle.putString("startDate", etStartDate.getText().toString());
			bundle.putString("endDate", etEndDate.getText().toString());
			String startDateText = etStartDate.getText().toString();
			String endDateText = etEndDate.getText().toString();
			// The dates are compared as text, not parsed, so this matches calendar order only
			// while both strings share one zero-padded, year-first layout.
			if(startDateText.compareTo(endDateText)>0){
				Toast.makeText(QueryOrderActivity.this, "起始日期不能大于截止日期!", Toast.LENGTH_SHORT).show();
			}else{
				// The date type is "0" only when the selected label, trimmed, is exactly "订票日期";
				// any other entry gives "1".
				if("订票日期".equals(etOrderType.getSelectedItem().toString().trim())){
					bundle.putString("dateType", "0");
				}else{
					bundle.putString("dateType", "1");
				}
				// When the selected state maps to code "0", no orderState extra is added, so
				// MyOrderActivity receives no state in that case.
				if(!"0".equals(OrderStateEnum.getCode(etOrderState.getSelectedItem().toString()))){
					bundle.putString("orderState", OrderStateEnum.getCode(etOrderState.getSelectedItem().toString()));
				}
				openActivity(MyOrderActivity.class,bundle);	
			}
			break;
		case R.id.etStartDate://起始日期
			Intent startDatePickerIntent = new Intent(this, DateSetDialogQueryOrderActivity.class);
			Bundle bd = new Bundle();
			bd.putString("departure_date", etStartDate.getText().toString());
			bd.putString("end_date", endDate);
			startDatePickerIntent.putExtras(bd);
			// The button's view id doubles as the request code, which lets onActivityResult tell
			// which button the picked date belongs to.
			startActivityForResult(startDatePickerIntent, R.id.etStartDate);
			break;
		case R.id.etEndDate://截止日期
			Bundle bd1 = new Bundle();
			Intent endDatePickerIntent = new Intent(this, DateSetDialogQueryOrderActivity.class);
			bd1.putString("departure_date", etEndDate.getText().toString());
			bd1.putString("end_date", endDate);
			endDatePickerIntent.putExtras(bd1);
			startActivityForResult(endDatePickerIntent, R.id.etEndDate);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case R.id.etStartDate:
			// The picker returns its choice under "departure_date", the same key used to pass the
			// current date in.
			etStartDate.setText(data.getStringExtra("departure_date"));
			break;
		case R.id.etEndDate:
			etEndDate.setText(data.getStringExtra("departure_date"));
			break;
		default:
			break;
		}
	}

}

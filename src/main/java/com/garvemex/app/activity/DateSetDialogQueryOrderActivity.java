/*
 * Same dialog with no lower bound, so past days can be picked when querying orders.
 */
package com.garvemex.app.activity;

/**
 * 订单查询的日期对话框：不限最早日期，可选到end_date
 */
public class DateSetDialogQueryOrderActivity extends DateSetDialogActivity {

	@Override
	protected boolean fromToday() {
		return false;
	}
}

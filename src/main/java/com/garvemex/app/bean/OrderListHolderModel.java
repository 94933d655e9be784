/*
 * Cached views of one order list row, held in public fields for direct assignment.
 */
package com.garvemex.app.bean;

import android.widget.TextView;

/** 订单列表行的控件 */
public class OrderListHolderModel {
	public TextView orderDate;
	public TextView station;
	public TextView money;
	public TextView startDate;
}

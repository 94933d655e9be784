/*
 * Passes both lists straight to OrdermentAdapter, so the payment screen must supply the same
 * TicketInfo and child map keys.
 */
package com.garvemex.app.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 支付页乘客列表，与OrdermentAdapter相同
 */
public class PaymentAdapter extends OrdermentAdapter {

	public PaymentAdapter(Context context, List<Map<String, String>> groupData,
			List<List<Map<String, String>>> childData) {
		super(context, groupData, childData);
	}
}

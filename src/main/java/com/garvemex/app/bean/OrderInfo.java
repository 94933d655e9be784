/*
 * Read-only create-order result: the total as text and a loosely typed map of order fields.
 */
package com.garvemex.app.bean;

import java.util.Map;

/** 新建订单结果 */
public class OrderInfo {
	private String totalMoney;
	private Map<String, Object> orderMap;

	public String getTotalMoney() {
		return totalMoney;
	}

	public Map<String, Object> getOrderMap() {
		return orderMap;
	}
}

/*
 * Read-only payment preview: new-user flag, time left to pay, the order and its passenger lines;
 * remainTime is text and must be parsed before use as a duration.
 */
package com.garvemex.app.bean;

import java.util.List;

/** 订单支付预览，remainTime为剩余支付毫秒数 */
public class PayResultOrderModel {
	private String isNewUser;
	private String remainTime;
	private TOrder order;
	private List<TOrderInfo> orderInfoList;

	public String getIsNewUser() {
		return isNewUser;
	}

	public String getRemainTime() {
		return remainTime;
	}

	public TOrder getOrder() {
		return order;
	}

	public List<TOrderInfo> getOrderInfoList() {
		return orderInfoList;
	}
}

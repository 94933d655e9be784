/*
 * Read-only order header holding id and number, start and arrival stations, class code and
 * departure time. It also holds the order, ticket and insurance amounts, the state, the pickup
 * number, takfPw and a remark. All are strings, so an amount such as 32.00 must be parsed before
 * any sum.
 */
package com.garvemex.app.bean;

/** 订单 */
public class TOrder {
	private String orderId;
	private String orderNo;
	private String startStation;
	private String arriveStation;
	private String classCode;
	private String departTime;
	/**
	 * Nothing here links orderMoney to the ticket and insurance amounts; each is stored as sent.
	 */
	private String orderMoney;
	private String orderTicketMoney;
	private String orderInsMoney;
	private String orderState;
	private String takeTicketNo;
	private String takfPw;
	private String remark;

	public String getOrderId() {
		return orderId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public String getStartStation() {
		return startStation;
	}

	public String getArriveStation() {
		return arriveStation;
	}

	public String getClassCode() {
		return classCode;
	}

	public String getDepartTime() {
		return departTime;
	}

	public String getOrderMoney() {
		return orderMoney;
	}

	public String getOrderTicketMoney() {
		return orderTicketMoney;
	}

	public String getOrderInsMoney() {
		return orderInsMoney;
	}

	public String getOrderState() {
		return orderState;
	}

	public String getTakeTicketNo() {
		return takeTicketNo;
	}

	public String getTakfPw() {
		return takfPw;
	}

	public String getRemark() {
		return remark;
	}
}

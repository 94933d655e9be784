/*
 * Read-only order list entry in which every value, money and dates included, is stored as a
 * string; ordering and departure each come as separate date and time fields, and nothing here
 * parses them.
 */
package com.garvemex.app.bean;

/** 订单列表项 */
public class OrderListModel {
	private String ORDER_ID;
	private String ORDERDATE;
	private String ORDERTIME;
	private String ORDER_STATE;
	private String START_STATION;
	private String ARRIVE_STATION;
	private String ORDER_MONEY;
	private String DEPARTDATE;
	private String DEPARTTIME;

	public String getORDER_ID() {
		return ORDER_ID;
	}

	public String getORDERDATE() {
		return ORDERDATE;
	}

	public String getORDERTIME() {
		return ORDERTIME;
	}

	public String getORDER_STATE() {
		return ORDER_STATE;
	}

	public String getSTART_STATION() {
		return START_STATION;
	}

	public String getARRIVE_STATION() {
		return ARRIVE_STATION;
	}

	public String getORDER_MONEY() {
		return ORDER_MONEY;
	}

	public String getDEPARTDATE() {
		return DEPARTDATE;
	}

	public String getDEPARTTIME() {
		return DEPARTTIME;
	}
}

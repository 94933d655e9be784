package com.garvemex.app.bean;

/** 订单乘客（订单详情） */
public class OrderUserModel {
	private String psgName;
	private String idCode;
	private String seatCode;
	private String price;
	private String psgBabyFlag;
	private String ticketType;
	private String insPrice;

	public String getPsgName() {
		return psgName;
	}

	public String getIdCode() {
		return idCode;
	}

	public String getSeatCode() {
		return seatCode;
	}

	public String getPrice() {
		return price;
	}

	public String getPsgBabyFlag() {
		return psgBabyFlag;
	}

	public String getTicketType() {
		return ticketType;
	}

	public String getInsPrice() {
		return insPrice;
	}
}

/*
 * Mutable passenger entry filled through setters before an order is submitted. It holds name, ID
 * type and number, phone, ticket type, baby and insurance flags, insurance price and type code,
 * ticket price and total. Every value is a string, so the caller must format prices as text.
 */
package com.garvemex.app.bean;

/** 提交订单的乘客 */
public class TOrderPassenger {
	/**
	 * Null until setTopId is called; no constructor sets any field.
	 */
	private String topId;
	private String cname;
	private String idType;
	private String idCode;
	private String phone;
	private String ticketType;
	private String psgBabyFlg;
	/**
	 * Flags are plain strings; the class imposes no set of allowed values.
	 */
	private String psgInsuranceFlg;
	private String insPrice;
	private String insTypeCode;
	private String piaoPrice;
	/**
	 * Stored as given; it is not derived here from piaoPrice and insPrice.
	 */
	private String toalPrice;

	public String getTopId() {
		return topId;
	}

	public void setTopId(String topId) {
		this.topId = topId;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTicketType() {
		return ticketType;
	}

	public void setTicketType(String ticketType) {
		this.ticketType = ticketType;
	}

	public String getPsgBabyFlg() {
		return psgBabyFlg;
	}

	public void setPsgBabyFlg(String psgBabyFlg) {
		this.psgBabyFlg = psgBabyFlg;
	}

	public String getPsgInsuranceFlg() {
		return psgInsuranceFlg;
	}

	public void setPsgInsuranceFlg(String psgInsuranceFlg) {
		this.psgInsuranceFlg = psgInsuranceFlg;
	}

	public String getInsPrice() {
		return insPrice;
	}

	public void setInsPrice(String insPrice) {
		this.insPrice = insPrice;
	}

	public String getInsTypeCode() {
		return insTypeCode;
	}

	public void setInsTypeCode(String insTypeCode) {
		this.insTypeCode = insTypeCode;
	}

	public String getPiaoPrice() {
		return piaoPrice;
	}

	public void setPiaoPrice(String piaoPrice) {
		this.piaoPrice = piaoPrice;
	}

	public String getToalPrice() {
		return toalPrice;
	}

	public void setToalPrice(String toalPrice) {
		this.toalPrice = toalPrice;
	}
}

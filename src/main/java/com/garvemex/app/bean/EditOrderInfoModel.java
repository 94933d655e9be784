/*
 * Read-only order-entry reply holding a result string, flag strings for insurance, half and
 * student tickets, the bus trip and the insurance products offered. With no setters, fields stay
 * null unless set by reflection.
 */
package com.garvemex.app.bean;

import java.util.List;

/** 填写订单时的班次信息：是否售保险、半票、学生票，票价和保险产品 */
public class EditOrderInfoModel {
	private String result;
	private String isBx;
	private String isBjp;
	private String isXsp;
	private QueryBusCodeModel busCodeModel;
	private List<InsuranceInfo> insMap;

	public String getResult() {
		return result;
	}

	public String getIsBx() {
		return isBx;
	}

	public String getIsBjp() {
		return isBjp;
	}

	public String getIsXsp() {
		return isXsp;
	}

	public QueryBusCodeModel getBusCodeModel() {
		return busCodeModel;
	}

	public List<InsuranceInfo> getInsMap() {
		return insMap;
	}
}

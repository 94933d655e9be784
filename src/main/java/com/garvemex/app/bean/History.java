/*
 * Immutable record of one remembered route, set in a single constructor call with this end's name
 * and code first and the other end's name and code after.
 */
package com.garvemex.app.bean;

/** 历史选择：本端车站名称和编码，另一端的名称和编码 */
public class History {
	private String name;
	private String startDepotCode;
	private String arrivalName;
	private String arrivalDepotCode;

	public History(String name, String startDepotCode, String arrivalName, String arrivalDepotCode) {
		this.name = name;
		this.startDepotCode = startDepotCode;
		this.arrivalName = arrivalName;
		this.arrivalDepotCode = arrivalDepotCode;
	}

	public String getName() {
		return name;
	}

	public String getStartDepotCode() {
		return startDepotCode;
	}

	public String getArrivalDepotCode() {
		return arrivalDepotCode;
	}
}

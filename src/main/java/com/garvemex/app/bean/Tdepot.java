/*
 * Read-only station found by name search: display name and code.
 */
package com.garvemex.app.bean;

/** 按名称查询到的车站 */
public class Tdepot {
	private String depotName;
	private String depotCode;

	public String getDepotName() {
		return depotName;
	}

	public String getDepotCode() {
		return depotCode;
	}
}

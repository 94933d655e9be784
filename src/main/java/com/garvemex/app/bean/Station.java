/*
 * Read-only station with display name, code and zjm, shown by StationListAdapter.
 */
package com.garvemex.app.bean;

/** 车站，zjm为助记码 */
public class Station {
	private String name;
	private String code;
	private String zjm;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getZjm() {
		return zjm;
	}
}

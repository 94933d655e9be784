/*
 * Read-only second-level entry, name and code, that CityVo extends.
 */
package com.garvemex.app.bean;

/** 二级列表项：车站名称和编码 */
public class TwoLevel {
	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}

package com.garvemex.app.bean;

/** 城市下的车站 */
public class CityVo {
	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}

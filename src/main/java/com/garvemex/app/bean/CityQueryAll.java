/*
 * Read-only heading with its TwoLevel items; with no setters, both fields start null.
 */
package com.garvemex.app.bean;

import java.util.List;

/** 一级列表项：城市（或首字母）及其车站 */
public class CityQueryAll {
	private String fname;
	private List<TwoLevel> list;

	public String getFname() {
		return fname;
	}

	public List<TwoLevel> getList() {
		return list;
	}
}

/*
 * Saved passenger that CommonPassengersActivity reads from the server reply with Gson and copies
 * into the edit screen's bundle; because it is Serializable, it can also go into a Bundle or
 * Intent whole.
 */
package com.garvemex.app.bean;

import java.io.Serializable;

/** 常用乘客 */
public class TCommonguest implements Serializable {
	private String id;
	private String name;
	private String pid;
	private String phone;
	private String email;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}
}

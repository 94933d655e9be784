/*
 * Login member built from name and password; only the name can be read back.
 */
package com.garvemex.app.bean;

/** 登录会员 */
public class Person {
	private String userName;
	private String password;

	public Person(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public String getUserName() {
		return userName;
	}
}

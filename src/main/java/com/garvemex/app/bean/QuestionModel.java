/*
 * Read-only question entry holding id, theme and asking time as strings, shown by QuestionAdapter.
 */
package com.garvemex.app.bean;

/** 问题列表项 */
public class QuestionModel {
	private String ID;
	private String THEME;
	private String QUETION_TIME;

	public String getID() {
		return ID;
	}

	public String getTHEME() {
		return THEME;
	}

	public String getQUETION_TIME() {
		return QUETION_TIME;
	}
}

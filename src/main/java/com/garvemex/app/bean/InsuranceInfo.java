/*
 * Read-only insurance product: its code and premium, both as strings.
 */
package com.garvemex.app.bean;

/** 保险产品：编码和保费 */
public class InsuranceInfo {
	private String CODE;
	private String PRDPREM;

	public String getCODE() {
		return CODE;
	}

	public String getPRDPREM() {
		return PRDPREM;
	}
}

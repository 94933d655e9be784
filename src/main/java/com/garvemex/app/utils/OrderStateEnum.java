/*
 * Maps order state codes to their display labels in both directions by a linear search over the
 * constants.
 */
package com.garvemex.app.utils;

// 订单状态：编码与名称
public enum OrderStateEnum {
	ALL("0", "全部"),
	UNPAID("001001", "未支付"),
	ISSUED("001003", "出票成功"),
	FAILED("001004", "出票失败"),
	PAID("001007", "已支付待出票"),
	CANCELLED("001005", "已作废");

	private final String code;
	private final String label;

	OrderStateEnum(String code, String label) {
		this.code = code;
		this.label = label;
	}

	// 名称转编码，未知为"0"
	public static String getCode(String label) {
		for (OrderStateEnum e : values()) {
			if (e.label.equals(label)) {
				return e.code;
			}
		}
		// An unknown label maps to ALL's code.
		return "0";
	}

	// 编码转名称，未知返回编码本身
	public static String getCodeValue(String code) {
		for (OrderStateEnum e : values()) {
			if (e.code.equals(code)) {
				return e.label;
			}
		}
		// An unknown or null code is returned unchanged.
		return code;
	}
}

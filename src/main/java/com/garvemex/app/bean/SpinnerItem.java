/*
 * Immutable dropdown entry whose toString returns the label, so adapters that draw items by
 * toString show the label.
 */
package com.garvemex.app.bean;

/** 下拉项：文字和是否可选 */
public class SpinnerItem {
	private String label;
	private boolean enabled;

	public SpinnerItem(String label, boolean enabled) {
		this.label = label;
		this.enabled = enabled;
	}

	public String getLabel() {
		return label;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public String toString() {
		return label;
	}
}

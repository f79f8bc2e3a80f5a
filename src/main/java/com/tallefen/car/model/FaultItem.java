package com.tallefen.car.model;

/**
 * Holds the result of one check: its name, and f_ok, which is false when the check reports a
 * fault.
 */
public class FaultItem {

	private boolean f_ok;
	private String f_name;

	public boolean isF_ok() {
		return f_ok;
	}

	public void setF_ok(boolean f_ok) {
		this.f_ok = f_ok;
	}

	public String getF_name() {
		return f_name;
	}

	public void setF_name(String f_name) {
		this.f_name = f_name;
	}
	
}

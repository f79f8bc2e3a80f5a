package com.tallefen.car.model;

/**
 * One speed level row of a plan: statusFlag 1 means the plan has a value for the level, 0 not.
 */
public class SuduItem {

	private String name;
	private int statusFlag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatusFlag() {
		return statusFlag;
	}

	public void setStatusFlag(int statusFlag) {
		this.statusFlag = statusFlag;
	}
}

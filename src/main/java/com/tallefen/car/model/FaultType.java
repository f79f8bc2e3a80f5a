package com.tallefen.car.model;

import java.util.List;

/**
 * One fault group (controller, battery, motor...) with its checks. The field names are the keys
 * of the uploaded failure report JSON.
 */
public class FaultType {

	private String t_name;
	private List<FaultItem> check_list;

	public void setT_name(String t_name) {
		this.t_name = t_name;
	}

	public void setCheck_list(List<FaultItem> check_list) {
		this.check_list = check_list;
	}
}

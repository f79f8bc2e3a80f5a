package com.tallefen.car.model;

import java.io.Serializable;

/**
 * Account being registered or recovered, passed between the steps as the "ACCBEAN" extra.
 */
public class AccountBean implements Serializable {

	private String phoneNum;
	private String password;
	private String veriCode;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getVeriCode() {
		return veriCode;
	}

	public void setVeriCode(String veriCode) {
		this.veriCode = veriCode;
	}
}

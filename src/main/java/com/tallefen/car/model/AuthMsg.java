/*
 * Holds the fields of one authorization message, with plain getters and setters: ueSn, submitter,
 * etime and ptime as strings, and permission as an int.
 */
package com.tallefen.car.model;

public class AuthMsg {
	String ueSn;
	String submitter;
	String etime;
	int permission;
	String ptime;
	
	public String getUeSn() {
		return ueSn;
	}
	public void setUeSn(String ueSn) {
		this.ueSn = ueSn;
	}
	public String getSubmitter() {
		return submitter;
	}
	public void setSubmitter(String submitter) {
		this.submitter = submitter;
	}
	public String getEtime() {
		return etime;
	}
	public void setEtime(String etime) {
		this.etime = etime;
	}
	public int getPermission() {
		return permission;
	}
	public void setPermission(int permission) {
		this.permission = permission;
	}
	public String getPtime() {
		return ptime;
	}
	public void setPtime(String ptime) {
		this.ptime = ptime;
	}
}

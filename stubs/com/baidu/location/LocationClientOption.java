/*
 * Stand-in for the Baidu location SDK's LocationClientOption: what the client is asked for.
 */
package com.baidu.location;

public class LocationClientOption {

	String addrType;
	boolean openGps;
	String coorType;
	int scanSpan;

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}

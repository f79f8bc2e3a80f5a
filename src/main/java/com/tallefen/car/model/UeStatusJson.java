package com.tallefen.car.model;

/**
 * Status block of a device in the device list JSON.
 */
public class UeStatusJson {

	private int status;

	public int getStatus() {
		return status;
	}
}

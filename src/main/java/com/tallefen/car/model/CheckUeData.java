package com.tallefen.car.model;

/**
 * Data of a serial number check: the device type (same codes as CGDevice.type), its two MAC
 * addresses and the vehicle type id already set for it.
 */
public class CheckUeData {

	private int uetype;
	private String mac1;
	private String mac2;
	private String vehicleTypeId;

	public int getUetype() {
		return uetype;
	}

	public String getMac1() {
		return mac1;
	}

	public String getMac2() {
		return mac2;
	}

	public String getVehicleTypeId() {
		return vehicleTypeId;
	}
}

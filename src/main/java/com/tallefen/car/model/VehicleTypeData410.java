package com.tallefen.car.model;

import java.io.Serializable;

/**
 * One vehicle type of the 410 protocol: id, brand and type name, plus the optional rk410 block of
 * controller parameters. Serializable because the chosen type is passed on in an intent.
 */
public class VehicleTypeData410 implements Serializable {

	private Long id;
	private String brandName;
	private String vehicleType;
	/**
	 * May be null when the server sends no parameter block.
	 */
	private VTParamsRK410 rk410;

	public Long getId() {
		return id;
	}

	public String getBrandName() {
		return brandName;
	}

	public String getVehicleType() {
		return vehicleType;
	}

	public VTParamsRK410 getRk410() {
		return rk410;
	}
}

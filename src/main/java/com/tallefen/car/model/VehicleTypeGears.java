/*
 * Response envelope that adds to BaseResponse a single VehicleTypeData410 payload, null until
 * setData stores one.
 */
package com.tallefen.car.model;

import java.io.Serializable;

public class VehicleTypeGears extends BaseResponse implements Serializable {

	private VehicleTypeData410 data;

	public VehicleTypeData410 getData() {
		return data;
	}

	public void setData(VehicleTypeData410 data) {
		this.data = data;
	}
}

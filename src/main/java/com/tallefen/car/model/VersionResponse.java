package com.tallefen.car.model;

/**
 * Reply of the firmware version check: data is the newer version (null when there is none) and
 * current the version the device runs now.
 */
public class VersionResponse extends BaseResponse {

	private Version data;
	private Version current;

	public Version getData() {
		return data;
	}

	public Version getCurrent() {
		return current;
	}
}

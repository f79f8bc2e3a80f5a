package com.tallefen.car.model;

/**
 * Firm (maker) block of a device in the device list JSON.
 */
public class FirmJson {

	private String id;
	private String name;
	private String url;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}

package com.tallefen.car.model;

/**
 * A vehicle maker as listed by get_allfirm: id is sent back as firmId, brandName is shown.
 */
public class Firm {

	private String id;
	private String brandName;

	public String getId() {
		return id;
	}

	public String getBrandName() {
		return brandName;
	}
}

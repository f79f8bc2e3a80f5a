/*
 * Holds one image URL string for a UE, with plain accessors.
 */
package com.tallefen.car.model;

public class UeImgData {
	private String ueImgUrl;

	public String getUeImgUrl() {
		return ueImgUrl;
	}

	public void setUeImgUrl(String ueImgUrl) {
		this.ueImgUrl = ueImgUrl;
	}
}

package com.tallefen.car.model;

/**
 * Holds the avatar URL returned after a head image upload.
 */
public class HeadImgData {
	private String headUrl;

	public String getHeadUrl() {
		return headUrl;
	}
}

package com.tallefen.car.model;

/**
 * One entry of the device pop-up menu: icon resource and title.
 */
public class MenuGroup {

	private int imgId;
	private String title;

	public int getImgId() {
		return imgId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

package com.tallefen.car.model;

/**
 * One row of the "add device" list: type 1 vehicle, 2 remote key, 3 GPS tracker.
 */
public class AddedDevice {

	private int type;
	private String name;
	private String note;
	private int iconId;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}
}

package com.tallefen.car.model;

/**
 * One entry of an options picker: id is the picker position to select, name the label shown and
 * value the setting sent to the device.
 */
public class OptionsPickerItem {

	private long id;
	private String name;
	private String value;

	public OptionsPickerItem(long id, String name, String value) {
		this.id = id;
		this.name = name;
		this.value = value;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The picker wheel shows each item's toString, so this gives the label.
	 */
	@Override
	public String toString() {
		return name;
	}
}

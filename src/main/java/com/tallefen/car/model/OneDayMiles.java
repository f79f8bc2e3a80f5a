package com.tallefen.car.model;

/**
 * Distance ridden in one day: miles is in metres, as text; endData is the end of the counted
 * period as "yyyy-MM-dd HH:mm:ss".
 */
public class OneDayMiles {

	private String miles;
	private String endData;

	public String getMiles() {
		return miles;
	}

	public String getEndData() {
		return endData;
	}
}

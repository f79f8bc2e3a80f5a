package com.tallefen.car.model;

import java.util.Vector;

/**
 * Reply of has_path_date: currentDate is the last day of the calendar and data the days
 * ("yyyy-MM-dd" strings) that have a recorded path.
 */
public class CalenderBean extends BaseResponse {

	private String currentDate;
	private Vector<Object> data;

	public String getCurrentDate() {
		return currentDate;
	}

	public Vector<Object> getData() {
		return data;
	}
}

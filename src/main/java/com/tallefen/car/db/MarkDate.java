package com.tallefen.car.db;

/**
 * One cell of the track calendar in DatePickActivity: day is the text shown (day of month,
 * weekday header or empty), date the full "yyyy-MM-dd" of that day, and mark whether the
 * server has a track on it.
 */
public class MarkDate {

	private String day;

	private String date;

	private boolean mark;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isMark() {
		return mark;
	}

	public void setMark(boolean mark) {
		this.mark = mark;
	}
}

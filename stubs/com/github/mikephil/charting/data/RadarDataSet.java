/*
 * Stand-in for MPAndroidChart 2.x's RadarDataSet: the entries of one radar polygon, its label and
 * how it is drawn (colour, filled or not, line width in dp).
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class RadarDataSet {

	private final List<Entry> yVals;
	private final String label;
	private int color = 0xff8ceaff;
	private boolean drawFilled;
	private float lineWidth = 2.5f;

	public RadarDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setDrawFilled(boolean filled) {
		drawFilled = filled;
	}

	public boolean isDrawFilledEnabled() {
		return drawFilled;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setDrawHighlightIndicators(boolean enabled) {
		// the stand-in chart has no touch highlighting
	}
}

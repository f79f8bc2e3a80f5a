/*
 * Stand-in for MPAndroidChart 2.x's RadarData: the spoke labels (x values), the data sets, and how
 * values are written (typeface, size in dp, on or off).
 */
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

import java.util.List;

public class RadarData {

	private final List<String> xVals;
	private final List<RadarDataSet> dataSets;
	private Typeface valueTypeface;
	private float valueTextSize = 9f;
	private boolean drawValues = true;

	public RadarData(List<String> xVals, List<RadarDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<RadarDataSet> getDataSets() {
		return dataSets;
	}

	public void setValueTypeface(Typeface typeface) {
		valueTypeface = typeface;
	}

	public Typeface getValueTypeface() {
		return valueTypeface;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}
}

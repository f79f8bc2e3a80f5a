/*
 * Stand-in for MPAndroidChart 2.x's YAxis: for the radar chart, the value scale, whose label
 * count gives the number of web rings, and whether it starts at zero.
 */
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {

	private int labelCount = 6;
	private boolean startAtZero = true;

	public void setLabelCount(int count, boolean force) {
		labelCount = count;
		// the rings are always evenly spaced, forced or not
	}

	public int getLabelCount() {
		return labelCount;
	}

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}

	public boolean isStartAtZeroEnabled() {
		return startAtZero;
	}
}

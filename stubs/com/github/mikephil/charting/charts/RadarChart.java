/*
 * Stand-in for MPAndroidChart 2.x's RadarChart (a renderer, not rebuilt): a plain view that keeps
 * the data and the axes, legend and description it is given, and draws nothing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;

public class RadarChart extends View {

	private final XAxis xAxis = new XAxis();
	private final YAxis yAxis = new YAxis();
	private final Legend legend = new Legend();
	private RadarData data;
	private String description;

	public RadarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setWebLineWidth(float width) {
	}

	public void setWebLineWidthInner(float width) {
	}

	public void setWebAlpha(int alpha) {
	}

	public void setWebColor(int color) {
	}

	public void setWebColorInner(int color) {
	}

	public void setSkipWebLineCount(int count) {
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getYAxis() {
		return yAxis;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setData(RadarData data) {
		this.data = data;
	}

	public RadarData getData() {
		return data;
	}
}

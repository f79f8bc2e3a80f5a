/*
 * Stand-in for MPAndroidChart 2.x's ComponentBase: the text look and the on/off switch shared by
 * the axes and the legend of the stand-in RadarChart. Text size is in dp.
 */
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

public abstract class ComponentBase {

	private boolean enabled = true;
	private Typeface typeface;
	private float textSize = 10f;
	private int textColor = 0xff000000;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setTextSize(float size) {
		textSize = size;
	}

	public float getTextSize() {
		return textSize;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public int getTextColor() {
		return textColor;
	}
}

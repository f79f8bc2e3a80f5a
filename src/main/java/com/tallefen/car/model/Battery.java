package com.tallefen.car.model;

/**
 * Battery pack between an empty voltage (min) and a full voltage (max), at its present voltage.
 */
public class Battery {

	private float min;
	private float max;
	private float voltage;

	public Battery(float min, float max, float voltage) {
		this.min = min;
		this.max = max;
		this.voltage = voltage;
	}

	public float getMin() {
		return min;
	}

	public float getMax() {
		return max;
	}

	/**
	 * Charge left as a fraction from 0 (at or below min) to 1 (at or above max), linear in the
	 * voltage; callers multiply it by the full-charge range.
	 */
	public float getPercent() {
		float percent = (voltage - min) / (max - min);
		if (percent < 0) {
			return 0;
		}
		if (percent > 1) {
			return 1;
		}
		return percent;
	}
}

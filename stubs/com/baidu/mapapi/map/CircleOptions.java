/*
 * Stand-in for the Baidu map SDK's CircleOptions: centre, radius (metres) and fill colour of a
 * circle to add.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class CircleOptions extends OverlayOptions {

	private int fillColor = 0xff000000;
	private LatLng center;
	private int radius;

	public CircleOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(int radius) {
		this.radius = radius;
		return this;
	}

	@Override
	Overlay createOverlay() {
		Circle circle = new Circle();
		circle.fillColor = fillColor;
		circle.center = center;
		circle.radius = radius;
		return circle;
	}
}

/*
 * Stand-in for the Baidu map SDK's Circle: a filled circle on the stand-in map, radius in metres.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {

	int fillColor;
	LatLng center;
	int radius;

	Circle() {
	}

	public LatLng getCenter() {
		return center;
	}

	public int getRadius() {
		return radius;
	}

	public int getFillColor() {
		return fillColor;
	}
}

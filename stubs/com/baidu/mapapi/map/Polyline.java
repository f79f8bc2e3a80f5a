/*
 * Stand-in for the Baidu map SDK's Polyline: a line through points of the stand-in map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {

	int width;
	int color;
	List<LatLng> points;

	Polyline() {
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public int getWidth() {
		return width;
	}
}

/*
 * Stand-in for the Baidu map SDK's CoordinateConverter. The stand-in map draws every point in one
 * plain coordinate system, so conversion hands the given point on unchanged.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

	public enum CoordType {
		GPS
	}

	private LatLng coord;

	public CoordinateConverter coord(LatLng coord) {
		this.coord = coord;
		return this;
	}

	public CoordinateConverter from(CoordType type) {
		// every source type is taken as the map's own coordinate system
		return this;
	}

	public LatLng convert() {
		return coord;
	}
}

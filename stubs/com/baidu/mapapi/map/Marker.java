/*
 * Stand-in for the Baidu map SDK's Marker: an icon at a point of the stand-in map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	LatLng position;
	BitmapDescriptor icon;

	Marker() {
	}

	public void setPosition(LatLng position) {
		this.position = position;
		changed();
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}

/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's camera, applied by
 * BaiduMap to its current status.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {

	private static final float MIN_ZOOM = 3f;
	private static final float MAX_ZOOM = 21f;

	/** Null keeps the current centre. */
	private final LatLng target;
	/** NaN keeps the current zoom. */
	private final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus current) {
		LatLng newTarget = target != null ? target : current.target;
		float newZoom = Float.isNaN(zoom) ? current.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		return new MapStatus(newTarget, newZoom);
	}
}

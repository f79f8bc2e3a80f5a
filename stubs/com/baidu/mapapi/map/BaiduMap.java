/*
 * Stand-in for the Baidu map SDK's BaiduMap: the map model behind the stand-in MapView. It keeps
 * the camera status, the overlays in the order they were added, the info window and the
 * my-location data it is given,. Camera changes
 * (set or animated) take effect at once. getOverlays() and getInfoWindow() let a test read back
 * what the app put on the map.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	/** The SDK's default camera: central Beijing at zoom 12. */
	private static final LatLng DEFAULT_TARGET = new LatLng(39.915, 116.404);
	private static final float DEFAULT_ZOOM = 12f;

	private final MapView mapView;
	private MapStatus status = new MapStatus(DEFAULT_TARGET, DEFAULT_ZOOM);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		mapView.mapChanged(true);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void animateMapStatus(MapStatusUpdate update, int durationMs) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay();
		overlay.map = this;
		overlays.add(overlay);
		mapView.mapChanged(false);
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		hideInfoWindow();
		mapView.mapChanged(false);
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		mapView.attachInfoWindow(window);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			mapView.detachInfoWindow(infoWindow);
			infoWindow = null;
		}
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		mapView.mapChanged(false);
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		mapView.mapChanged(false);
	}

	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	/** The overlays on the map, in the order they were added. */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	/** The info window on show, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	void overlayChanged() {
		mapView.mapChanged(false);
	}
}

package com.tallefen.car.util;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;

/**
 * Track helpers for the Baidu map: filtering, interpolation for the moving marker, and fitting
 * the view to a track. Distances are in metres (Distance.GetLongDistance).
 */
public class MapUtil {
	private static final float MIN_ZOOM = 3f;
	/** The highest map level. */
	private static final float MAX_ZOOM = 19f;
	/** At map level 18 one pixel covers about one metre; each level down doubles that. */
	private static final float ONE_METRE_PER_PIXEL_ZOOM = 18f;
	/** Share of the view the fitted track may fill, leaving a margin round it. */
	private static final float FIT_RATIO = 0.8f;

	/**
	 * Points for the moving marker: the given points, with extra points inserted every insertRange
	 * metres along each segment that is at least minDistance metres long. For example two points
	 * 5 m apart with (1, points, 1) give 6 points, 1 m apart.
	 */
	public static ArrayList<LatLng> generateMovePoints(int minDistance, ArrayList<LatLng> points, int insertRange) {
		ArrayList<LatLng> movePoints = new ArrayList<LatLng>();
		if (points == null || points.isEmpty()) {
			return movePoints;
		}
		for (int i = 0; i < points.size() - 1; i++) {
			LatLng a = points.get(i);
			LatLng b = points.get(i + 1);
			movePoints.add(a);
			double distance = Distance.GetLongDistance(a.longitude, a.latitude, b.longitude, b.latitude);
			if (insertRange > 0 && distance >= minDistance) {
				int steps = (int) (distance / insertRange);
				for (int j = 1; j < steps; j++) {
					double t = (double) j * insertRange / distance;
					movePoints.add(new LatLng(a.latitude + (b.latitude - a.latitude) * t,
							a.longitude + (b.longitude - a.longitude) * t));
				}
			}
		}
		movePoints.add(points.get(points.size() - 1));
		return movePoints;
	}

	/**
	 * Drops jitter from a track: a point closer than range metres to the last point kept is left
	 * out. The first and the last point are always kept.
	 */
	public static ArrayList<LatLng> filtrationInvalidPoint(ArrayList<LatLng> points, int range) {
		ArrayList<LatLng> result = new ArrayList<LatLng>();
		if (points == null || points.isEmpty()) {
			return result;
		}
		LatLng lastKept = points.get(0);
		result.add(lastKept);
		for (int i = 1; i < points.size(); i++) {
			LatLng point = points.get(i);
			boolean isLast = i == points.size() - 1;
			if (isLast || Distance.GetLongDistance(lastKept.longitude, lastKept.latitude,
					point.longitude, point.latitude) >= range) {
				result.add(point);
				lastKept = point;
			}
		}
		return result;
	}

	/**
	 * Centres the map on the points' bounding box, at the highest level (up to MAX_ZOOM) that
	 * shows them all within FIT_RATIO of the view.
	 */
	public static void fitPoints(MapView mapView, ArrayList<LatLng> points) {
		if (points == null || points.isEmpty()) {
			return;
		}
		double minLat = points.get(0).latitude;
		double maxLat = minLat;
		double minLon = points.get(0).longitude;
		double maxLon = minLon;
		for (LatLng point : points) {
			minLat = Math.min(minLat, point.latitude);
			maxLat = Math.max(maxLat, point.latitude);
			minLon = Math.min(minLon, point.longitude);
			maxLon = Math.max(maxLon, point.longitude);
		}
		double centerLat = (minLat + maxLat) / 2;
		double centerLon = (minLon + maxLon) / 2;
		double spanX = Distance.GetLongDistance(minLon, centerLat, maxLon, centerLat);
		double spanY = Distance.GetLongDistance(centerLon, minLat, centerLon, maxLat);

		int viewWidth = mapView.getWidth();
		int viewHeight = mapView.getHeight();
		if (viewWidth <= 0 || viewHeight <= 0) {
			viewWidth = mapView.getResources().getDisplayMetrics().widthPixels;
			viewHeight = mapView.getResources().getDisplayMetrics().heightPixels;
		}
		double metresPerPixel = Math.max(spanX / (viewWidth * FIT_RATIO), spanY / (viewHeight * FIT_RATIO));
		float zoom = MAX_ZOOM;
		if (metresPerPixel > 0) {
			zoom = (float) Math.floor(ONE_METRE_PER_PIXEL_ZOOM - Math.log(metresPerPixel) / Math.log(2));
			zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		}
		MapStatus mapStatus = new MapStatus.Builder().target(new LatLng(centerLat, centerLon)).zoom(zoom).build();
		mapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
	}
}

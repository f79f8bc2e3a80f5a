package com.tallefen.car.util;

public class Distance {
	/** Mean earth radius, in metres. */
	private static final double EARTH_RADIUS = 6371000.0;

	/**
	 * Great-circle distance in metres between two points given in degrees (haversine formula).
	 */
	public static double GetLongDistance(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLon = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}
}

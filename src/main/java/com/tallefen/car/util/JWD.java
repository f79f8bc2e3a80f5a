package com.tallefen.car.util;

/**
 * A point by longitude and latitude (经纬度), in degrees.
 */
public class JWD {
	double m_Longitude;
	double m_Latitude;

	public void setJWD(double longitude, double latitude) {
		m_Longitude = longitude;
		m_Latitude = latitude;
	}
}

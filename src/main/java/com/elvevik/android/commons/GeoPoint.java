/*
 * Holds a latitude and longitude in degrees, treats exactly 0,0 as no location, and gives the
 * great-circle distance to another point with the haversine formula on a sphere of radius 6,371
 * km.
 */
package com.elvevik.android.commons;

/**
 * A point on the earth in degrees; 0,0 stands for "no location".
 */
public class GeoPoint {

	private static final double EARTH_RADIUS_METERS = 6371000;

	private double latitude;
	private double longitude;

	public GeoPoint() {
	}

	public GeoPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public boolean isValid() {
		return !(latitude == 0 && longitude == 0);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Great-circle (haversine) distance.
	 */
	public double getDistanceFromGeoPointInMeters(GeoPoint other) {
		double dLat = Math.toRadians(other.latitude - latitude);
		double dLon = Math.toRadians(other.longitude - longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(other.latitude))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// a is the squared half-chord between the points and atan2 turns it into the central
		// angle; points one degree of latitude apart come out at about 111,195 m.
		return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}

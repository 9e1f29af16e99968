/*
 * Pairs a name with a point fixed at construction. The GeoPoint constructor copies the given
 * point's latitude and longitude into a new GeoPoint rather than keeping the caller's object.
 */
package com.elvevik.android.model.entity;

import com.elvevik.android.commons.GeoPoint;

public class FrequentLocation {
	
	private GeoPoint geoPoint;
	private String name;
	
	public FrequentLocation (GeoPoint _geoPoint, String _name) {
		this(_name, _geoPoint.getLatitude(), _geoPoint.getLongitude());
	}
	public FrequentLocation (String _name, double latitude, double longitude) {
		this.name = _name;
		this.geoPoint = new GeoPoint(latitude, longitude);
	}
	public GeoPoint getGeoPoint() {
		return geoPoint;
	}
	public String getName() {
		return name;
	}
}

/*
 * Holds a record for one named place: coordinates, feature classification, country and population
 * from the full constructor, a timezone attached afterwards, and a local id. The no-argument
 * constructor only sets locationId to -1. The full constructor leaves locationId at 0 and timezone
 * null until their setters run.
 */
package com.elvevik.android.model.entity;

public class LocationName {

	public LocationName () {
		locationId = -1;
	}
	/**
	 * Fills every field except timezone and locationId.
	 */
	public LocationName(String nativeId, double latitude, double longitude, String name, String featureClass, String featureCode, String cc, int cPopulation) {
		this.nativeId = nativeId;
		this.latitude = latitude;
		this.longitude = longitude;
		this.name = name;
		this.featureClass = featureClass;
		this.featureCode = featureCode;
		this.countryCode = cc;
		this.population = cPopulation;
	}
	public String getNativeId() {
		return nativeId;
	}
	public double getLongitude() {
		return longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public String getName() {
		return name;
	}
	public String getFeatureClass() {
		return featureClass;
	}
	public String getFeatureCode() {
		return featureCode;
	}
	public String getCountryCode() {
		return countryCode;
	}
	public void setTimezone(String tz) {
		timezone = tz;
	}
	public String getTimezone() {
		return timezone;
	}
	public int getPopulation() {
		return population;
	}
	/**
	 * Appends featureClass directly after longitude with no space between them.
	 */
	public String toString() {
		return "Location: " + name + " coor: " + latitude +", "+ longitude + featureClass + " " + featureCode + " pop: " + population + " cc: " + countryCode; 
	}
	public String nativeId;
	private double longitude;
	private double latitude;
	private String name;
	private String featureClass;
	private String featureCode;
	private String countryCode;
	private int population;
	private String timezone;
	/**
	 * Public as well as exposed through its getter and setter, so both paths write the same field.
	 */
	public int locationId;
	public int getLocationId() {
		return locationId;
	}
	public void setLocationId(int locationId) {
		this.locationId = locationId;
	}
	
}

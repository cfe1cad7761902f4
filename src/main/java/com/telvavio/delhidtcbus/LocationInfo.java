/*
 * Holds one reported position. UserReported prints each one as "latitude, longitude". Nothing
 * shown here sets the two fields, which start at 0.0.
 */
package com.telvavio.delhidtcbus;

public class LocationInfo {
	private double latitude;
	private double longitude;
	public double getLatitude() {
		return latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	@Override
	public String toString() {
		return "LocationInfo [latitude=" + latitude + ", longitude=" + longitude + "]";
	}
}

// Stand-in for AMap 2D map (com.amap.api.maps2d.model): a point on the map, in degrees.
package com.amap.api.maps2d.model;

public class LatLng {
	public final double latitude, longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return "lat/lng: (" + latitude + "," + longitude + ")";
	}
}

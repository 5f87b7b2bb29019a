// Stand-in for AMap search (com.amap.api.services.geocoder): a reverse-geocode question (point, radius in
// metres, coordinate system).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}
}

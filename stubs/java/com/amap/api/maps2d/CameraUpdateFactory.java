// Stand-in for AMap 2D map (com.amap.api.maps2d): makes camera moves.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class CameraUpdateFactory {
	/** Centre on target at zoom level zoom (the world is 256 * 2^zoom pixels wide). */
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom);
	}
}

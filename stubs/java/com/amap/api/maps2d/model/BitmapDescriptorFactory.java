// Stand-in for AMap 2D map (com.amap.api.maps2d.model): makes marker looks from a hue (0-360 degrees).
package com.amap.api.maps2d.model;

public class BitmapDescriptorFactory {
	public static final float HUE_AZURE = 210f;
	public static final float HUE_ROSE = 330f;

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}

// Stand-in for AMap 2D map (com.amap.api.maps2d.model): a marker's look; here the hue of its dot.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}

// Stand-in for AMap 2D map (com.amap.api.maps2d.model): what a new marker is made of.
package com.amap.api.maps2d.model;

public class MarkerOptions {
	LatLng position;
	BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(0f);

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** The user can't drag markers on this plain view. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}

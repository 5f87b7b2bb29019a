// Stand-in for AMap 2D map's route overlay (com.amap.api.maps2d.overlay): draws a driving path on the map
// as its start and target markers.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
	private final AMap map;
	private final LatLng start, target;
	private final List<Marker> markers = new ArrayList<Marker>();

	public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint target) {
		this.map = map;
		this.start = new LatLng(start.getLatitude(), start.getLongitude());
		this.target = new LatLng(target.getLatitude(), target.getLongitude());
	}

	public void addToMap() {
		markers.add(map.addMarker(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.defaultMarker(120f))));
		markers.add(map.addMarker(new MarkerOptions().position(target).icon(BitmapDescriptorFactory.defaultMarker(0f))));
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
	}

	/** Centres between start and target, at the zoom where their span is about 256 pixels. */
	public void zoomToSpan() {
		double span = Math.max(Math.abs(start.latitude - target.latitude), Math.abs(start.longitude - target.longitude));
		float zoom = (float) Math.max(3, Math.min(18, Math.log(360 / Math.max(span, 1e-6)) / Math.log(2)));
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((start.latitude + target.latitude) / 2, (start.longitude + target.longitude) / 2), zoom));
	}
}

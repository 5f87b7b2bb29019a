// Stand-in for AMap 2D map (com.amap.api.maps2d): the map of a MapView. It keeps its markers and camera,
// and its view draws them.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap implements Marker.Owner {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	private final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng target;
	float zoom = 10;
	OnInfoWindowClickListener infoWindowClickListener;

	AMap(MapView view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		changed();
		return marker;
	}

	public List<Marker> getMapScreenMarkers() {
		return new ArrayList<Marker>(markers);
	}

	/** Moves at once; this view does not animate. */
	public void animateCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
		changed();
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	@Override
	public void changed() {
		view.postInvalidate();
	}

	@Override
	public void removed(Marker marker) {
		markers.remove(marker);
		changed();
	}
}

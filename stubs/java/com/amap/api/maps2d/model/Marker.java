// Stand-in for AMap 2D map (com.amap.api.maps2d.model): a marker the map keeps and draws, with the title
// its info window shows.
package com.amap.api.maps2d.model;

public class Marker {
	/** The map a marker is on: redraws it when it changes, drops it when removed. */
	public interface Owner {
		void changed();

		void removed(Marker marker);
	}

	private final Owner owner;
	private final float hue;
	private LatLng position;
	private String title;
	private boolean infoWindowShown;

	public Marker(Owner owner, MarkerOptions options) {
		this.owner = owner;
		position = options.position;
		hue = options.icon.hue;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		owner.changed();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		owner.changed();
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		owner.changed();
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	/** The dot's hue, 0-360 degrees. */
	public float getHue() {
		return hue;
	}

	public void remove() {
		owner.removed(this);
	}
}

// Stand-in for AMap search (com.amap.api.services.route): the ride of a bus step (metres, seconds).
package com.amap.api.services.route;

public class RouteBusLineItem {
	private final String busLineName;
	private final float distance;
	private final long duration;

	RouteBusLineItem(String busLineName, float distance, long duration) {
		this.busLineName = busLineName;
		this.distance = distance;
		this.duration = duration;
	}

	public String getBusLineName() {
		return busLineName;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}
}

// Stand-in for AMap search (com.amap.api.services.route): one step of a bus path, a ride on a bus line.
package com.amap.api.services.route;

public class BusStep {
	private final RouteBusLineItem busLine;

	BusStep(RouteBusLineItem busLine) {
		this.busLine = busLine;
	}

	public RouteBusLineItem getBusLine() {
		return busLine;
	}
}

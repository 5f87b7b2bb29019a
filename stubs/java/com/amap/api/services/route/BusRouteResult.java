// Stand-in for AMap search (com.amap.api.services.route): the bus paths from a start to a target.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class BusRouteResult {
	private final LatLonPoint start, target;
	private final List<BusPath> paths;

	BusRouteResult(LatLonPoint start, LatLonPoint target, List<BusPath> paths) {
		this.start = start;
		this.target = target;
		this.paths = paths;
	}

	public List<BusPath> getPaths() {
		return paths;
	}

	public LatLonPoint getStartPos() {
		return start;
	}

	public LatLonPoint getTargetPos() {
		return target;
	}
}

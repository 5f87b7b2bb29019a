// Stand-in for AMap search (com.amap.api.services.route): the driving paths from a start to a target.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveRouteResult {
	private final LatLonPoint start, target;
	private final List<DrivePath> paths;

	DriveRouteResult(LatLonPoint start, LatLonPoint target, List<DrivePath> paths) {
		this.start = start;
		this.target = target;
		this.paths = paths;
	}

	public List<DrivePath> getPaths() {
		return paths;
	}

	public LatLonPoint getStartPos() {
		return start;
	}

	public LatLonPoint getTargetPos() {
		return target;
	}
}

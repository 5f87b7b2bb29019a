// Stand-in for AMap search (com.amap.api.services.route): a walking path (metres, seconds).
package com.amap.api.services.route;

import java.util.List;

/**
 * Unlike AMap's WalkPath, which has a public constructor and setters, this stub's path can only be
 * made by RouteSearch in this package and is fixed once built.
 */
public class WalkPath {
	private final List<WalkStep> steps;
	private final float distance;
	private final long duration;

	WalkPath(List<WalkStep> steps, float distance, long duration) {
		this.steps = steps;
		this.distance = distance;
		this.duration = duration;
	}

	public List<WalkStep> getSteps() {
		return steps;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}
}

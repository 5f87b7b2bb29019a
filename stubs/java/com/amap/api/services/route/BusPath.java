// Stand-in for AMap search (com.amap.api.services.route): a bus path (metres, seconds), as its steps.
package com.amap.api.services.route;

import java.util.List;

public class BusPath {
	private final List<BusStep> steps;
	private final float distance;
	private final long duration;

	BusPath(List<BusStep> steps, float distance, long duration) {
		this.steps = steps;
		this.distance = distance;
		this.duration = duration;
	}

	public List<BusStep> getSteps() {
		return steps;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}
}

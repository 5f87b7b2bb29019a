// Stand-in for AMap search (com.amap.api.services.route): a driving path (metres, seconds, yuan).
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
	private final List<DriveStep> steps;
	private final String strategy;
	private final float distance;
	private final long duration;

	DrivePath(List<DriveStep> steps, String strategy, float distance, long duration) {
		this.steps = steps;
		this.strategy = strategy;
		this.distance = distance;
		this.duration = duration;
	}

	public List<DriveStep> getSteps() {
		return steps;
	}

	public String getStrategy() {
		return strategy;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}

	/** No toll roads on a straight line. */
	public float getTolls() {
		return 0;
	}

	public float getTollDistance() {
		return 0;
	}
}

// Stand-in for AMap search (com.amap.api.services.route): one step of a walking path.
package com.amap.api.services.route;

public class WalkStep {
	private final String action, road;

	WalkStep(String action, String road) {
		this.action = action;
		this.road = road;
	}

	public String getAction() {
		return action;
	}

	public String getRoad() {
		return road;
	}
}

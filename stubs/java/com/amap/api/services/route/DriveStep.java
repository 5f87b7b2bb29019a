// Stand-in for AMap search (com.amap.api.services.route): one step of a driving path.
package com.amap.api.services.route;

public class DriveStep {
	private final String action, road;

	DriveStep(String action, String road) {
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

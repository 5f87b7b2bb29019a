// Stand-in for AMap search (com.amap.api.services.route): one step of a driving path.
package com.amap.api.services.route;

public class DriveStep {
	private String action, road;

	public DriveStep() {
	}

	DriveStep(String action, String road) {
		this.action = action;
		this.road = road;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getRoad() {
		return road;
	}

	public void setRoad(String road) {
		this.road = road;
	}
}

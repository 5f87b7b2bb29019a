// Stand-in for AMap search (com.amap.api.services.route): route planning with no service to ask. Each plan
// is one straight step from start to target, its great-circle length: a drive at a fixed 40 km/h, a bus
// ride on one line at 20 km/h, a walk at 5 km/h. Answers come on the main looper: 1000 done, 1901 no start
// or target.
package com.amap.api.services.route;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

/**
 * Unlike AMap's RouteSearch, which sends each query to its route service, this stub ignores the
 * Context, keeps only the query's two end points, and builds its one-path answer itself.
 */
public class RouteSearch {
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from, to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class BusRouteQuery {
		final FromAndTo fromAndTo;

		/**
		 * The mode, city and nightFlag are dropped here, while AMap's bus search plans by them.
		 */
		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		/**
		 * The mode, passedBy points, avoidPolygons and avoidRoad are dropped here, while AMap's
		 * drive search plans by them.
		 */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy, List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;

		/**
		 * The mode is dropped here, unlike in AMap.
		 */
		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
		DriveRouteResult result = null;
		if (from != null && to != null) {
			float[] d = new float[1];
			Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), d);
			List<DriveStep> steps = Collections.singletonList(new DriveStep("直行", "无名道路"));
			result = new DriveRouteResult(from, to, Collections.singletonList(new DrivePath(steps, "直线", d[0], Math.round(d[0] / (40 / 3.6)))));
		}
		final DriveRouteResult r = result;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDriveRouteSearched(r, r != null ? 1000 : 1901);
				}
			}
		});
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
		BusRouteResult result = null;
		if (from != null && to != null) {
			float d = metres(from, to);
			long s = Math.round(d / (20 / 3.6));
			List<BusStep> steps = Collections.singletonList(new BusStep(new RouteBusLineItem("直达公交", d, s)));
			result = new BusRouteResult(from, to, Collections.singletonList(new BusPath(steps, d, s)));
		}
		final BusRouteResult r = result;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onBusRouteSearched(r, r != null ? 1000 : 1901);
				}
			}
		});
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
		WalkRouteResult result = null;
		if (from != null && to != null) {
			float d = metres(from, to);
			List<WalkStep> steps = Collections.singletonList(new WalkStep("直行", "无名道路"));
			result = new WalkRouteResult(from, to, Collections.singletonList(new WalkPath(steps, d, Math.round(d / (5 / 3.6)))));
		}
		final WalkRouteResult r = result;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onWalkRouteSearched(r, r != null ? 1000 : 1901);
				}
			}
		});
	}

	/** The great-circle distance between two points. */
	private static float metres(LatLonPoint from, LatLonPoint to) {
		float[] d = new float[1];
		Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), d);
		return d[0];
	}
}

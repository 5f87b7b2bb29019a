// Stand-in for AMap search (com.amap.api.services.geocoder): reverse geocoding with no service to ask. A
// point's address is the nearest place of a small built-in table, delivered (code 1000) on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	/** AMap's own coordinate system. */
	public static final String AMAP = "amap";
	private static final Object[][] PLACES = {
			{ "北京市东城区", 39.9042, 116.4074 }, { "上海市黄浦区", 31.2304, 121.4737 },
			{ "广东省广州市越秀区", 23.1291, 113.2644 }, { "广东省深圳市福田区", 22.5431, 114.0579 },
			{ "浙江省杭州市西湖区", 30.2592, 120.1300 }, { "四川省成都市锦江区", 30.5728, 104.0668 },
			{ "福建省厦门市思明区", 24.4798, 118.0894 }, { "海南省三亚市吉阳区", 18.2528, 109.5119 },
			{ "云南省丽江市古城区", 26.8721, 100.2330 } };
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike AMap's online reverse geocoding, every point here gets the nearest of these nine
	 * places, however far away, and the query's radius is not used.
	 */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		LatLonPoint p = query.point;
		String nearest = null;
		float best = Float.MAX_VALUE;
		float[] d = new float[1];
		for (Object[] place : PLACES) {
			Location.distanceBetween(p.getLatitude(), p.getLongitude(), (Double) place[1], (Double) place[2], d);
			if (d[0] < best) {
				best = d[0];
				nearest = (String) place[0];
			}
		}
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(nearest));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(result, 1000);
				}
			}
		});
	}
}

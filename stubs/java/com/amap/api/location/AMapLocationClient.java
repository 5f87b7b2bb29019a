// Stand-in for AMap location (com.amap.api.location): a device. From startLocation until stopLocation it
// reports, every interval on the main looper, the last position Android's LocationManager holds
// (the newest of its enabled providers, GPS's when GPS-first), or an error when it holds none.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;
	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			handler.postDelayed(this, option.interval);
			if (listener != null) {
				listener.onLocationChanged(locate());
			}
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stopLocation() {
		handler.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			List<String> providers = lm.getProviders(true);
			Location best = null, gps = null;
			for (String provider : providers) {
				Location fix = lm.getLastKnownLocation(provider);
				if (fix != null && LocationManager.GPS_PROVIDER.equals(provider)) {
					gps = fix;
				}
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			}
			if (option.gpsFirst && gps != null) {
				best = gps;
			}
			// error codes of this stand-in: 4 no position held, 12 no location permission
			return best != null ? new AMapLocation(best) : new AMapLocation(4, "暂无定位结果", "已查询的定位服务: " + providers);
		} catch (SecurityException e) {
			return new AMapLocation(12, "缺少定位权限", e.getMessage());
		}
	}
}

// Stand-in for AMap location (com.amap.api.location): how the client locates. The device reports what
// Android's LocationManager holds, so only the interval and GPS-first change what it reports.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Hight_Accuracy
	}

	long interval = 2000;
	boolean gpsFirst;

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		return this;
	}

	/** A device knows no addresses: the address fields of a report stay empty. */
	public AMapLocationClientOption setNeedAddress(boolean need) {
		return this;
	}

	public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
		this.gpsFirst = gpsFirst;
		return this;
	}

	/** Milliseconds between reports until stopLocation. */
	public AMapLocationClientOption setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public AMapLocationClientOption setHttpTimeOut(long timeout) {
		return this;
	}
}

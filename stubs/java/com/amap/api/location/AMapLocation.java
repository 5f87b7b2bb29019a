// Stand-in for AMap location (com.amap.api.location): one position report, a fix from Android's
// LocationManager (error code 0) or an error (code != 0, at 0/0).
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

public class AMapLocation extends Location {
	private final int errorCode;
	private final String errorInfo, detail;

	AMapLocation(Location fix) {
		super(fix);
		errorCode = 0;
		errorInfo = detail = "";
	}

	AMapLocation(int errorCode, String errorInfo, String detail) {
		super("");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.detail = detail;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getLocationDetail() {
		return detail;
	}

	/** 1 a GPS fix, 2 a fix of another provider. */
	public int getLocationType() {
		return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 2;
	}

	@Override
	public Bundle getExtras() {
		Bundle extras = super.getExtras();
		return extras != null ? extras : new Bundle();
	}

	public String getCountry() {
		return "";
	}

	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getCityCode() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public String getAdCode() {
		return "";
	}

	public String getAddress() {
		return "";
	}

	public String getPoiName() {
		return "";
	}
}

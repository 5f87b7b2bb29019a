/*
 * Converts a point from the AMap search API into the map SDK's LatLng, keeping latitude and
 * longitude.
 */
package cn.com.zalrilia.lvpai.util;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class AMapUtil {

	/**
	 * 搜索结果的坐标转为地图坐标
	 */
	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}

/*
 * Defines message codes for location progress and formats a location result as multi-line Chinese
 * text for display. getLocationStr is static synchronized, so concurrent calls are serialised on
 * the class lock.
 */
package cn.com.zalrilia.lvpai.global;

import com.amap.api.location.AMapLocation;

public class Utils {
    /**
     * Codes 0 to 3 mark start, finish, stop and failure of a location request.
     */
    public static final int MSG_LOCATION_START = 0;

    public static final int MSG_LOCATION_FINISH = 1;

    public static final int MSG_LOCATION_STOP = 2;

    public static final int MSG_LOCATION_FAILED = 3;

    /**
     * Null input returns null; an error code of 0 selects the success branch, any other code the
     * failure branch.
     */
    public static synchronized String getLocationStr(AMapLocation location) {
        if (location == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        if (location.getErrorCode() == 0) {
            sb.append("定位成功\n");
            sb.append("定位类型: " + location.getLocationType() + "\n");
            sb.append("经    度    : " + location.getLongitude() + "\n");
            sb.append("纬    度    : " + location.getLatitude() + "\n");
            sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
            sb.append("提供者    : " + location.getProvider() + "\n");

            // A provider of "gps", in any case, adds speed, bearing and the satellite count from
            // extras (0 when absent); other providers add the address fields instead.
            if (location.getProvider().equalsIgnoreCase("gps")) {
                sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
                sb.append("角    度    : " + location.getBearing() + "\n");
                // 获取当前提供定位服务的卫星个数
                sb.append("星    数    : "
                        + location.getExtras().getInt("satellites", 0) + "\n");
            } else {
                sb.append("国    家    : " + location.getCountry() + "\n");
                sb.append("省            : " + location.getProvince() + "\n");
                sb.append("市            : " + location.getCity() + "\n");
                sb.append("城市编码 : " + location.getCityCode() + "\n");
                sb.append("区            : " + location.getDistrict() + "\n");
                sb.append("区域 码   : " + location.getAdCode() + "\n");
                sb.append("地    址    : " + location.getAddress() + "\n");
                sb.append("兴趣点    : " + location.getPoiName() + "\n");
            }
        } else {
            //定位失败 
            sb.append("定位失败" + "\n");
            // On failure, the error code, error info and location detail are each written on their
            // own line.
            sb.append("错误码:" + location.getErrorCode() + "\n");
            sb.append("错误信息:" + location.getErrorInfo() + "\n");
            sb.append("错误描述:" + location.getLocationDetail() + "\n");
        }

        //解析定位结果，
        String result = sb.toString();
        return result;
    }
}

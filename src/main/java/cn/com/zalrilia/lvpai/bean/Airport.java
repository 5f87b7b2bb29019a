/*
 * Models one airport row from the server. The map constructor fills id, name, code and city
 * through StringUtils conversions, and parseData does the same for a whole list. Serializable lets
 * instances be put into intents or bundles.
 */
package cn.com.zalrilia.lvpai.bean;

import cn.com.zalrilia.lvpai.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 机场信息，server keys id, airportName, code, cityName
 */
public class Airport implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String airportName;
    private String code;
    private String cityName;

    public Airport() {
    }

    /**
     * The map is used directly, so a null map throws. Each key is converted separately.
     */
    public Airport(Map<String, Object> map) {
        id = StringUtils.toInt(map.get("id"));
        airportName = StringUtils.toString(map.get("airportName"));
        code = StringUtils.toString(map.get("code"));
        cityName = StringUtils.toString(map.get("cityName"));
    }

    /**
     * Works as a converter called on any Airport and ignores that instance's own fields. Order is
     * kept: the nth map becomes the nth airport, and a null list throws.
     */
    public List<Airport> parseData(List<Map<String, Object>> list) {
        List<Airport> result = new ArrayList<Airport>();
        for (Map<String, Object> map : list) {
            result.add(new Airport(map));
        }
        return result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAirportName() {
        return airportName;
    }

    public void setAirportName(String airportName) {
        this.airportName = airportName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}

/*
 * One flight schedule entry that holds flight, cabin, departure and arrival data as strings, plus
 * start and end CityModel points. The Map constructor fills only a subset of fields from parsed
 * data. getJSONStr turns a Schedule into a JSON string under fixed key names, taking the city
 * codes from the CityModel points. Fields such as startTime, seatType or scheduleType are set only
 * through their setters.
 */
package cn.com.zalrilia.lvpai.bean;

import cn.com.zalrilia.lvpai.ui.planeticket.citylist.CityModel;
import cn.com.zalrilia.lvpai.util.StringUtils;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

/**
 * 航班班次项
 */
public class Schedule implements Serializable {
    private String line;

    private String startTime;
    private String endTime;
    private String startAiportCompany;
    private String endAirport;
    private String seatType;
    private String planeModel;
    private String flightNo;
    private String cabinRank;
    private String cabinCode;
    /**
     * getJSONStr sends this as departureDateTime; the Map constructor sets departureDate and
     * departureTime instead, so this stays null unless it is set separately.
     */
    private String departureDateStr;
    private String departureDate;
    private String departureTime;
    private String fromAirport;
    /**
     * getJSONStr sends this as arrivalDateTime; like departureDateStr, the Map constructor never
     * sets it.
     */
    private String arrivalDateStr;
    private String arrivalDate;
    private String arrivalTime;
    private String toAirport;
    private String startAirport;
    private String rule;
    private String fromCity;
    private String toCity;
    /**
     * getJSONStr reads this point's code for fromCity, so it and endPoint must be set before that
     * call.
     */
    private CityModel startPoint;
    private CityModel endPoint;
    //机票类型（国内还是国际等等，类似北京到青岛和北京到3亚的区别）
    private int scheduleType;

    public int getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(int scheduleType) {
        this.scheduleType = scheduleType;
    }

    public String getLine() {
        return line;
    }

    public CityModel getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(CityModel startPoint) {
        this.startPoint = startPoint;
    }

    public CityModel getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(CityModel endPoint) {
        this.endPoint = endPoint;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartAiportCompany() {
        return startAiportCompany;
    }

    public void setStartAiportCompany(String startAiportCompany) {
        this.startAiportCompany = startAiportCompany;
    }

    public String getStartAirport() {
        return startAirport;
    }

    public void setStartAirport(String startAirport) {
        this.startAirport = startAirport;
    }

    public String getEndAirport() {
        return endAirport;
    }

    public void setEndAirport(String endAirport) {
        this.endAirport = endAirport;
    }

    public String getSeatType() {
        return seatType;
    }

    public void setSeatType(String seatType) {
        this.seatType = seatType;
    }

    public String getPlaneModel() {
        return planeModel;
    }

    public void setPlaneModel(String planeModel) {
        this.planeModel = planeModel;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public String getCabinRank() {
        return cabinRank;
    }

    public void setCabinRank(String cabinRank) {
        this.cabinRank = cabinRank;
    }

    public String getCabinCode() {
        return cabinCode;
    }

    public void setCabinCode(String cabinCode) {
        this.cabinCode = cabinCode;
    }

    public String getDepartureDateStr() {
        return departureDateStr;
    }

    public void setDepartureDateStr(String departureDateStr) {
        this.departureDateStr = departureDateStr;
    }

    public String getDepartureDate() {
        return departureDate;
    }

    public void setDepartureDate(String departureDate) {
        this.departureDate = departureDate;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String departureTime) {
        this.departureTime = departureTime;
    }

    public String getFromAirport() {
        return fromAirport;
    }

    public void setFromAirport(String fromAirport) {
        this.fromAirport = fromAirport;
    }

    public String getArrivalDateStr() {
        return arrivalDateStr;
    }

    public void setArrivalDateStr(String arrivalDateStr) {
        this.arrivalDateStr = arrivalDateStr;
    }

    public String getArrivalDate() {
        return arrivalDate;
    }

    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getToAirport() {
        return toAirport;
    }

    public void setToAirport(String toAirport) {
        this.toAirport = toAirport;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getFromCity() {
        return fromCity;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }
    /**
     * Serializes the schedule passed in, not this one, and returns an empty string for null. Keys
     * are renamed on the way out: departureDateStr becomes departureDateTime, arrivalDateStr
     * becomes arrivalDateTime, and fromCity and toCity come from the start and end point codes
     * rather than from the fromCity and toCity fields.
     */
    public String getJSONStr(Schedule schedule) {
        String result = "";
        if (schedule == null) {
            return "";
        }
        // Any exception, including a NullPointerException from a missing start or end point, is
        // printed and the empty string is returned; result is assigned only after every put
        // succeeds, so no partial JSON is returned.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("flightNo", schedule.getFlightNo());
            jsonObject.put("cabinRank", schedule.getCabinRank());
            jsonObject.put("cabinCode", schedule.getCabinCode());
            jsonObject.put("departureDateTime", schedule.getDepartureDateStr());
            jsonObject.put("fromAirport", schedule.getFromAirport());
            jsonObject.put("arrivalDateTime", schedule.getArrivalDateStr());
            jsonObject.put("toAirport", schedule.getToAirport());
            jsonObject.put("fromCity", schedule.getStartPoint().getCode());
            jsonObject.put("toCity", schedule.getEndPoint().getCode());
            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public Schedule() {
    }

    /**
     * Fills flight number, cabin, departure and arrival dates and times, and airports from the
     * map; every other field stays null, including the Str date fields and the CityModel points
     * that getJSONStr needs. item must not be null, since get is called on it directly.
     */
    public Schedule(Map<String, Object> item) {
        setFlightNo(StringUtils.toString(item.get("flightNo")));
        setCabinRank(StringUtils.toString(item.get("cabinRank")));
        setCabinCode(StringUtils.toString(item.get("cabinCode")));
        setDepartureDate(StringUtils.toString(item.get("departureDate")));
        setDepartureTime(StringUtils.toString(item.get("departureTime")));
        setFromAirport(StringUtils.toString(item.get("fromAirport")));
        setArrivalDate(StringUtils.toString(item.get("arrivalDate")));
        setArrivalTime(StringUtils.toString(item.get("arrivalTime")));
        setToAirport(StringUtils.toString(item.get("toAirport")));
        setFromCity(StringUtils.toString(item.get("")));
        setToCity(StringUtils.toString(item.get("")));
    }
}

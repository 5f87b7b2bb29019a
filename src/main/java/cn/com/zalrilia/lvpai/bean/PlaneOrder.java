/*
 * Serializable holder for a flight booking that is filled in step by step: outbound and return
 * airports, days and times, flight numbers, chosen passengers and contact name, phone and remark.
 * It has only getters and setters, with no checks or derived values, so any field may be null
 * until it is set. Because it is Serializable, any non-null Airport, Day or Passenger it holds
 * must be serializable too, or writing it throws.
 */
package cn.com.zalrilia.lvpai.bean;

import cn.com.zalrilia.lvpai.ui.planeticket.calendarview.Day;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaneOrder implements Serializable {

    private Airport beginAirport;
    private Airport backAirport;
    private Day orderDay;
    private Day beginDay;
    private Day backDay;
    private String beginTime;
    private String backTime;
    /**
     * Passengers chosen for the order; the setter stores the given list itself, so later changes
     * to that list show up here.
     */
    private ArrayList<Passenger> mSelectedModel;
    private String name;
    private String phone;
    private String remark;
    private String beginFlightNum;
    private String backFlightNum;

    public Day getOrderDay() {
        return orderDay;
    }

    public void setOrderDay(Day orderDay) {
        this.orderDay = orderDay;
    }

    public Day getBeginDay() {
        return beginDay;
    }

    public void setBeginDay(Day beginDay) {
        this.beginDay = beginDay;
    }

    public Day getBackDay() {
        return backDay;
    }

    public void setBackDay(Day backDay) {
        this.backDay = backDay;
    }

    public Airport getBeginAirport() {
        return beginAirport;
    }

    public void setBeginAirport(Airport beginAirport) {
        this.beginAirport = beginAirport;
    }

    public Airport getBackAirport() {
        return backAirport;
    }

    public void setBackAirport(Airport backAirport) {
        this.backAirport = backAirport;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getBackTime() {
        return backTime;
    }

    public void setBackTime(String backTime) {
        this.backTime = backTime;
    }

    public ArrayList<Passenger> getmSelectedModel() {
        return mSelectedModel;
    }

    public void setmSelectedModel(ArrayList<Passenger> mSelectedModel) {
        this.mSelectedModel = mSelectedModel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getBeginFlightNum() {
        return beginFlightNum;
    }

    public void setBeginFlightNum(String beginFlightNum) {
        this.beginFlightNum = beginFlightNum;
    }

    public String getBackFlightNum() {
        return backFlightNum;
    }

    public void setBackFlightNum(String backFlightNum) {
        this.backFlightNum = backFlightNum;
    }
}

package cn.com.zalrilia.lvpai.ui.planeticket.calendarview;

import java.io.Serializable;

/**
 * One cell of the calendar grid. name is the day number ("" for a blank cell), dayStr the date
 * (yyyy-MM-dd), type whether the cell can be picked, dayType the pick mark: 0 none, 1 departure,
 * 2 return.
 */
public class Day implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum DayType {
        ENABLE, NOT_ENABLE, TODAY
    }

    private String id;
    private String name;
    private String dayStr;
    private String mark;
    private boolean isOrdered;
    private DayType type;
    private int dayType;

    public Day() {
    }

    public Day(String name, DayType type, boolean isOrdered) {
        this.name = name;
        this.type = type;
        this.isOrdered = isOrdered;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDayStr() {
        return dayStr;
    }

    public void setDayStr(String dayStr) {
        this.dayStr = dayStr;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public boolean isOrdered() {
        return isOrdered;
    }

    public void setOrdered(boolean ordered) {
        isOrdered = ordered;
    }

    public int getDayType() {
        return dayType;
    }

    public void setDayType(int dayType) {
        this.dayType = dayType;
    }
}

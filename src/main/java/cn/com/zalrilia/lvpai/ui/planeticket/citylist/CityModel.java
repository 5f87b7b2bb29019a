/*
 * Holds one city and turns server data into city lists. The map constructor and parseJsonToList
 * fill the flight-city fields, including code and cityType. parseJsonToListIndex fills the
 * region-city fields: cityName is read, but code and cityType are not. All three paths compute
 * sortName with sortNameOf, and mAscComparator orders cities by it for the A-Z index, with "#"
 * after every letter. The parse methods never read or change the instance they are called on, so
 * any instance, even an empty one, can call them.
 */
package cn.com.zalrilia.lvpai.ui.planeticket.citylist;

import cn.com.zalrilia.lvpai.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 城市：首页地区城市 (area/locationlist) 和机票城市 (flightCityCode/list, ticketOrder/defaultCity).
 * sortName is the index letter of the A-Z list.
 */
public class CityModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * By sortName, with "#" after the letters.
     */
    public static final Comparator<CityModel> mAscComparator = new Comparator<CityModel>() {
        @Override
        public int compare(CityModel lhs, CityModel rhs) {
            String l = StringUtils.toString(lhs.getSortName());
            String r = StringUtils.toString(rhs.getSortName());
            // Equal names are checked first so two "#" entries compare as 0 instead of 1, which
            // keeps the ordering consistent.
            if (l.equals(r)) {
                return 0;
            } else if (l.equals("#")) {
                // A "#" on the left sorts after anything else: "#" against "A" gives 1.
                return 1;
            } else if (r.equals("#")) {
                return -1;
            }
            // String.compareTo orders by character code, which sorts the upper-case letters from
            // sortNameOf A to Z: "B" against "A" is positive.
            return l.compareTo(r);
        }
    };

    private int id;
    private String cityName;
    private String shortName;
    private String englishName;
    private String code;
    private String cityType;//城市类型 1：国内城市 2：国际城市
    private String createTime;
    private String sortName;

    public CityModel() {
    }

    /**
     * 机票城市 from a server map: id, code, shortName, englishName, cityType, createTime.
     */
    public CityModel(Map<String, Object> map) {
        // Only flight-city keys are read here, so cityName stays null for cities built this way.
        id = StringUtils.toInt(map.get("id"));
        code = StringUtils.toString(map.get("code"));
        shortName = StringUtils.toString(map.get("shortName"));
        englishName = StringUtils.toString(map.get("englishName"));
        cityType = StringUtils.toString(map.get("cityType"));
        createTime = StringUtils.toString(map.get("createTime"));
        // The code is passed as a fallback so a city with no English name is still filed under the
        // first letter of its code.
        sortName = sortNameOf(englishName, code);
    }

    /**
     * 机票城市列表, in the server's order.
     */
    public List<CityModel> parseJsonToList(JSONArray array) {
        List<CityModel> list = new ArrayList<CityModel>();
        // A null array gives an empty list because the null test sits in the loop condition.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so the list can be shorter than the
            // array.
            if (json != null) {
                CityModel model = new CityModel();
                // optInt yields 0 when id is missing or not numeric.
                model.id = json.optInt("id");
                model.code = StringUtils.toString(json.opt("code"));
                model.shortName = StringUtils.toString(json.opt("shortName"));
                model.englishName = StringUtils.toString(json.opt("englishName"));
                model.cityType = StringUtils.toString(json.opt("cityType"));
                model.createTime = StringUtils.toString(json.opt("createTime"));
                model.sortName = sortNameOf(model.englishName, model.code);
                list.add(model);
            }
        }
        return list;
    }

    /**
     * 首页地区城市列表, in the server's order.
     */
    public List<CityModel> parseJsonToListIndex(JSONArray array) {
        List<CityModel> list = new ArrayList<CityModel>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                CityModel model = new CityModel();
                model.id = json.optInt("id");
                model.cityName = StringUtils.toString(json.opt("cityName"));
                model.shortName = StringUtils.toString(json.opt("shortName"));
                model.englishName = StringUtils.toString(json.opt("englishName"));
                model.createTime = StringUtils.toString(json.opt("createTime"));
                // No code is passed, so only the English name can give a region city a letter.
                model.sortName = sortNameOf(model.englishName, null);
                list.add(model);
            }
        }
        return list;
    }

    /**
     * Same rule as the local database query: first letter of the English name, else of the code,
     * else "#".
     */
    private static String sortNameOf(String englishName, String code) {
        if (!StringUtils.isEmpty(englishName)) {
            // Only the first character is kept, upper-cased: an English name "shanghai" gives "S".
            return englishName.substring(0, 1).toUpperCase();
        } else if (!StringUtils.isEmpty(code)) {
            return code.substring(0, 1).toUpperCase();
        }
        // Cities with neither an English name nor a code fall under "#", which mAscComparator
        // places at the end.
        return "#";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCityType() {
        return cityType;
    }

    public void setCityType(String cityType) {
        this.cityType = cityType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getSortName() {
        return sortName;
    }

    public void setSortName(String sortName) {
        this.sortName = sortName;
    }
}

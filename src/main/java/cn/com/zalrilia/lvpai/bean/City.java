/*
 * Represents a city with id, name and picture address. parseData builds cities from server maps,
 * and the Parcelable members pass them between components. writeToParcel and CREATOR must keep one
 * field order, id then name then picture, or reads shift.
 */
package cn.com.zalrilia.lvpai.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 首页国家分组下的城市，server keys id, cityName, picture
 */
public class City implements Parcelable {

    private int id;
    private String cityName;
    private String picture;

    public City() {
    }

    /**
     * Works as a converter and never touches the calling instance's fields. It returns an
     * ArrayList, the type Bundle.putParcelableArrayList takes. A null list throws.
     */
    public ArrayList<City> parseData(List<Map<String, Object>> list) {
        ArrayList<City> result = new ArrayList<City>();
        for (Map<String, Object> map : list) {
            City city = new City();
            city.id = StringUtils.toInt(map.get("id"));
            city.cityName = StringUtils.toString(map.get("cityName"));
            city.picture = StringUtils.toString(map.get("picture"));
            result.add(city);
        }
        return result;
    }

    public int getId() {
        return id;
    }

    public String getCityName() {
        return cityName;
    }

    public String getPicture() {
        return picture;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in createFromParcel.
        dest.writeInt(id);
        dest.writeString(cityName);
        dest.writeString(picture);
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            // Reads in exactly the order written above, so a new field must be added to both
            // sides.
            City city = new City();
            city.id = in.readInt();
            city.cityName = in.readString();
            city.picture = in.readString();
            return city;
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };
}

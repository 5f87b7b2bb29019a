/*
 * Holds one passenger as six strings: id, name, type code and label, document type label and
 * document number. parseJsonData builds a list from the results array of a passengers response and
 * skips entries that are not objects. The Parcelable pair writes and reads the fields in one fixed
 * order, so both sides must change together. Serializable lets a list of passengers ride inside
 * another serialized object.
 */
package cn.com.zalrilia.lvpai.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.zalrilia.lvpai.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 乘机人. Parcelable for intents, Serializable because PlaneOrder holds a list of them.
 */
public class Passenger implements Parcelable, Serializable {

    /**
     * Declared explicitly so the serialized form doesn't depend on an id computed from the class
     * shape.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String typeId;//乘客类型 1成人 2儿童 3婴儿
    private String type;//乘客类型名称
    private String cardType;//证件类型名称
    private String cardNum;//证件号

    public Passenger() {
    }

    /**
     * Reads results[{id, name, passengerType, passengerTypeLabel, certificatesTypeLabel,
     * certificatesID}] of passengers/list; a missing or malformed array gives an empty list.
     */
    public ArrayList<Passenger> parseJsonData(JSONObject json) {
        ArrayList<Passenger> list = new ArrayList<Passenger>();
        // A null json, a missing results key and a results value that isn't an array all lead to
        // the early empty return.
        JSONArray array = json == null ? null : json.optJSONArray("results");
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for any entry that isn't an object, such as a bare number.
            // That entry is skipped instead of failing the whole parse.
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Passenger bean = new Passenger();
            // opt gives null for absent keys, so a missing field comes out as whatever
            // StringUtils.toString returns for null.
            bean.id = StringUtils.toString(item.opt("id"));
            bean.name = StringUtils.toString(item.opt("name"));
            bean.typeId = StringUtils.toString(item.opt("passengerType"));
            bean.type = StringUtils.toString(item.opt("passengerTypeLabel"));
            bean.cardType = StringUtils.toString(item.opt("certificatesTypeLabel"));
            bean.cardNum = StringUtils.toString(item.opt("certificatesID"));
            list.add(bean);
        }
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTypeId() {
        return typeId;
    }

    public String getType() {
        return type;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardNum() {
        return cardNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, name, typeId, type, cardType, cardNum, and createFromParcel must read
        // it the same way.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(typeId);
        dest.writeString(type);
        dest.writeString(cardType);
        dest.writeString(cardNum);
    }

    public static final Creator<Passenger> CREATOR = new Creator<Passenger>() {
        @Override
        public Passenger createFromParcel(Parcel in) {
            Passenger bean = new Passenger();
            // Mirrors the write order above, field for field.
            bean.id = in.readString();
            bean.name = in.readString();
            bean.typeId = in.readString();
            bean.type = in.readString();
            bean.cardType = in.readString();
            bean.cardNum = in.readString();
            return bean;
        }

        @Override
        public Passenger[] newArray(int size) {
            return new Passenger[size];
        }
    };
}

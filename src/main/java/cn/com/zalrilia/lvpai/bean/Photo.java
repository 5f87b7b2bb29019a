/*
 * Photo item that can cross Android Parcels and be built from lists of maps. parseData and
 * parseDataSpecial turn each map into a Photo and differ only in where the price goes: the numeric
 * price field or the text field priceLocal. writeToParcel and the Parcel constructor must keep the
 * same field order. isVisibleItem and isChecked are not written to the Parcel, so they come back
 * false after a round trip.
 */
package cn.com.zalrilia.lvpai.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.zalrilia.lvpai.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Photo implements Parcelable{
    private int id;
    private String title;
    private double price;
    private  String photo;
    private  int photosCount;
    private  String photos;
    private boolean isVisibleItem;
    /**
     * Price kept as text; parseDataSpecial fills it from the map's price, while parseData sets it
     * to the empty string.
     */
    private String priceLocal;
    private boolean isChecked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public void setPhotosCount(int photosCount) {
        this.photosCount = photosCount;
    }

    public String getPhotos() {
        return photos;
    }

    public void setPhotos(String photos) {
        this.photos = photos;
    }

    public boolean isVisibleItem() {
        return isVisibleItem;
    }

    public void setIsVisibleItem(boolean isVisibleItem) {
        this.isVisibleItem = isVisibleItem;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getPriceLocal() {
        return priceLocal;
    }

    public void setPriceLocal(String priceLocal) {
        this.priceLocal = priceLocal;
    }

    public Photo() {
    }

    public Photo(int id, String title, double price, String photo, int photosCount, String photos,String priceLocal) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.photo = photo;
        this.photosCount = photosCount;
        this.photos = photos;
        this.priceLocal = priceLocal;
    }


    /**
     * Required by Parcelable; createFromParcel hands the Parcel to the Parcel constructor.
     */
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }

        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, title, photo, price, photosCount, photos and priceLocal in that order; the Parcel
     * constructor reads in exactly this order, so any change here needs the same change there.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(title);
        out.writeString(photo);
        out.writeDouble(price);
        out.writeInt(photosCount);
        out.writeString(photos);
        out.writeString(priceLocal);
    }

    /**
     * Reads fields back in the order writeToParcel wrote them; the two UI flags are not in the
     * Parcel and stay false.
     */
    public Photo(Parcel in) {
        id = in.readInt();
        title = in.readString();
        photo = in.readString();
        price = in.readDouble();
        photosCount = in.readInt();
        photos = in.readString();
        priceLocal =in.readString();
    }

    /**
     * Instance method that ignores this object's own fields; it returns an empty list, not null,
     * for a null or empty input, and keeps the maps' order.
     */
    public List<Photo> parseData(List<Map<String, Object>> cityList) {
        List<Photo> list = new ArrayList<Photo>();
        if(cityList !=null && cityList.size() >0){
            for (int i = 0; i < cityList.size(); i++) {
                Map<String, Object> map = cityList.get(i);
                // price and photosCount are joined with an empty string before conversion, so a
                // missing key reaches StringUtils as the text null; priceLocal is always empty
                // here.
                Photo bean = new Photo(StringUtils.toInt(map.get("id")), StringUtils.toString(
                        map.get("title")), StringUtils.toDouble(map.get("price")+""), StringUtils.toString(map
                        .get("photo")), StringUtils.toInt(map.get("photosCount")+""), StringUtils.toString(map.get("photos")), "");
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Same walk as parseData, but price stays 0.00 and the map's price goes to priceLocal as text,
     * e.g. a map price of 12.5 yields price 0.0 and priceLocal set to StringUtils.toString of
     * 12.5.
     */
    public List<Photo> parseDataSpecial(List<Map<String, Object>> cityList) {
        List<Photo> list = new ArrayList<Photo>();
        if(cityList != null && cityList.size() > 0){
            for (int i = 0; i < cityList.size(); i++) {
                Map<String, Object> map = cityList.get(i);
                Photo bean = new Photo(StringUtils.toInt(map.get("id")), StringUtils.toString(
                        map.get("title")), 0.00, StringUtils.toString(map.get("photo")), StringUtils.toInt(map.get("photosCount")), StringUtils.toString(map.get("photos")), StringUtils.toString(map.get("price")));
                list.add(bean);
            }
        }
        return list;
    }
}

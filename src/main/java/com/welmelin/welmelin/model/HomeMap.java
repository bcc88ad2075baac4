/*
 * Represents a map point with coordinates, a picture URL, a time string and an isNew flag. It can
 * be stored through Sugar ORM's SugarRecord, used as a list item, and passed between Android
 * components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two must change together. The time string serves as both the
 * timestamp and the sec for the list-item interface.
 */
package com.welmelin.welmelin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.tortemex.sdk.model.IFListItem;
import com.orm.SugarRecord;

public class HomeMap extends SugarRecord implements IFListItem, Parcelable {
    public String id;
    public Double lat;
    public Double lng;
    public String pic_url;
    public String time;
    public Boolean isNew = false;

    /**
     * The no-argument constructor leaves isNew false.
     */
    public HomeMap() {
        isNew = false;
    }

    /**
     * Reads id, lat, lng, pic_url and time, then an int in which any value of 1 or more means
     * isNew; 1 gives true and 0 gives false.
     */
    public HomeMap(Parcel in) {
        id = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        pic_url = in.readString();
        time = in.readString();
        isNew = in.readInt() >= 1;
    }


    @Override
    public String getTimeStamp() {
        return time;
    }

    @Override
    public String getSec() {
        return time;
    }

    /**
     * Inc is always "0" and good is always an empty string, so only time and id vary across these
     * getters.
     */
    @Override
    public String getInc() {
        return "0";
    }

    @Override
    public String getGood() {
        return "";
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * CREATOR is the static field Android uses to rebuild HomeMap objects from a Parcel; it
     * delegates to the Parcel constructor, and newArray allocates an empty array of the requested
     * size.
     */
    public static final Creator<HomeMap> CREATOR = new Creator<HomeMap>() {
        @Override
        public HomeMap createFromParcel(Parcel in) {
            return new HomeMap(in);
        }

        @Override
        public HomeMap[] newArray(int size) {
            return new HomeMap[size];
        }


    };

    /**
     * Returns 0 because no file descriptors or other special objects are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the same order the Parcel constructor reads. lat, lng and isNew are unboxed here,
     * so they must be non-null, and isNew is stored as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeString(pic_url);
        dest.writeString(time);
        dest.writeInt(isNew ? 1 : 0);
    }
}

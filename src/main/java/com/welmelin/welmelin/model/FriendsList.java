/*
 * Describes one person with profile text, coordinates stored as strings, a place, a total, a phone
 * and a concern flag, exposed as a list item identified by user_id.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

public class FriendsList implements IFListItem {

    public String user_id;
    public String name;
    public String user_logo;
    public String signature;
    public String lat;
    public String lng;
    public String place_id;
    public String address;
    public int total;
    public int isConcerned;
    public String phone;

    @Override
    public String getTimeStamp() {
        return null;
    }

    /**
     * Sec and inc return empty strings rather than null, unlike the timestamp and good getters in
     * this class.
     */
    @Override
    public String getSec() {
        return "";
    }

    @Override
    public String getInc() {
        return "";
    }

    @Override
    public String getGood() {
        return null;
    }

    @Override
    public String getId() {
        return user_id;
    }
}

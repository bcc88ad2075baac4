/*
 * Describes a place with a post count and coordinates stored as strings, a name, a radius and a
 * place_id. As a list item its id is place_id, and the other four getters return null.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

public class MyPosition implements IFListItem {

    public String postCount;
    public String lat;
    public String lng;
    public String place_name;
    public String place_id;
    public double radius;

    @Override
    public String getSec() {
        return null;
    }

    @Override
    public String getInc() {
        return null;
    }

    @Override
    public String getGood() {
        return null;
    }

    @Override
    public String getTimeStamp() {
        return null;
    }

    @Override
    public String getId() {
        return place_id;
    }
}

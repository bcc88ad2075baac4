/*
 * Holds a followed user's id, name, logo, signature and concern flag as a list item identified by
 * user_id; the timestamp, sec, inc and good getters return null.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

public class MyattentionList implements IFListItem {

    public String user_id;
    public String user_name;
    public String user_logo;
    public String user_sign;
    public int isConcerned;

    @Override
    public String getTimeStamp() {
        return null;
    }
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
    public String getId() {
        return user_id;
    }


}

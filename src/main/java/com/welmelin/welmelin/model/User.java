/*
 * A user in a list, with id, logo and name; only getId is filled, with user_id, and the time and
 * counter getters give null.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

public class User implements IFListItem {
    public String user_id;
    public String user_logo;
    public String user_name;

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

/*
 * Describes a user with logo, name, concern flag and a long sec, as a list item identified by
 * user_id.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

public class GoodUser implements IFListItem {

    public String user_id;
    public String user_logo;
    public String user_name;
    public int isConcerned;
    public long sec;

    @Override
    public String getTimeStamp() {
        return null;
    }

    /**
     * Turns sec into its decimal string, for example 1500 gives "1500"; an unset field is 0 and
     * gives "0", never null.
     */
    @Override
    public String getSec() {
        return sec + "";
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

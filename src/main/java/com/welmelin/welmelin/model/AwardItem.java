/*
 * Row model for an award list: a user with an award amount and a follow relation. Of the
 * IFListItem keys only getId answers, with userId; the others return null.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

public class AwardItem implements IFListItem {
    public String userId;
    public String userName;
    public String userLogo;
    public double award;
    /** 0 none, 1 following, 2 mutual, 3 follower */
    public int relationShip;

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
        return userId;
    }
}

/*
 * List row for a user in a list grouped by initial, with names, logo and follow relation. Only
 * getId returns a value, user_id, and the other IFListItem keys are null, so the item is
 * identified by its user id alone.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

public class GetConcernedOrInvitation implements IFListItem {
    /** the initial that groups the A-Z sections */
    public String first;
    public String user_id;
    public String name;
    public String nickname;
    public String logo;
    /** 0 none, 1 following, 2 mutual, 3 follower */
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

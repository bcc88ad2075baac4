/*
 * Holds one ranked user's name, logo, ranking text and id as a list item; getId returns userID,
 * and the timestamp, sec, inc and good getters all return null.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

public class GameRank implements IFListItem {

    public String userName;
    public String rankingContent;
    public String userLogo;
    public String userID;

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
        return userID;
    }
}

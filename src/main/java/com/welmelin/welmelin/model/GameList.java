/*
 * Holds a game name and a string gameID as a list item; getId returns that gameID, and the other
 * four getters return null.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListItem;

public class GameList implements IFListItem {

    public String gameName;
    public String gameID;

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
        return gameID;
    }
}

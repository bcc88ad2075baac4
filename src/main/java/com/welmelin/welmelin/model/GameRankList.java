/*
 * Wraps GameRank lists under a state, a message and data. Each of the three list-data methods
 * returns its matching list from data, or null when data is absent.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class GameRankList implements IFListData {
    public String msg;
    public String state;

    public ListData data;

    /**
     * Holds the full, modified and string delete lists; any of them may be null.
     */
    static class ListData {
        public ArrayList<GameRank> list;
        public ArrayList<GameRank> modifyList;
        public ArrayList<String> delList;
    }


    @Override
    public ArrayList<GameRank> getListItem() {
        return data == null ? null : data.list;
    }

    @Override
    public ArrayList<GameRank> getModifyListItem() {
        return data == null ? null : data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null ? null : data.delList;
    }
}

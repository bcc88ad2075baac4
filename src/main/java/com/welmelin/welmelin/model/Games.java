/*
 * Wraps GameList entries under state, msg and data. The list, modify and delete getters each
 * return the matching list from data, or null if data was never set.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class Games implements IFListData {
    public String msg;
    public String state;

    public ListData data;

    /**
     * Each of the three lists may be null on its own and is returned as is.
     */
    static class ListData {
        public ArrayList<GameList> list;
        public ArrayList<GameList> modifyList;
        public ArrayList<String> delList;
    }

    @Override
    public ArrayList<GameList> getListItem() {
        return data == null ? null : data.list;
    }

    @Override
    public ArrayList<GameList> getModifyListItem() {
        return data == null ? null : data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null ? null : data.delList;
    }
}

/*
 * Wraps Game items under state, msg and data. Because data is private, outside code reaches the
 * three lists only through the getters, each of which returns null when data is absent.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class GetGame implements IFListData {
    private ListData data;

    /**
     * Holds the full, modified and string delete lists; any may be null.
     */
    static class ListData {
        public ArrayList<Game> list;
        public ArrayList<Game> modifyList;
        public ArrayList<String> delList;
    }

    public String state;
    public String msg;

    @Override
    public ArrayList<Game> getListItem() {
        return data == null ? null : data.list;
    }

    @Override
    public ArrayList<Game> getModifyListItem() {
        return data == null ? null : data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null ? null : data.delList;
    }
}

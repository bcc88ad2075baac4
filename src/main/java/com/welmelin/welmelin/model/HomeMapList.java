/*
 * Wraps HomeMap entries under state, msg and data. Each of the three getters returns the matching
 * list from data, or null when data is missing.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class HomeMapList implements IFListData{

    public String state;
    public String msg;
    public ListData data;

    /**
     * Holds the full, modified and string delete lists; any may be null.
     */
    static class ListData {
        public ArrayList<HomeMap> list;
        public ArrayList<HomeMap> modifyList;
        public ArrayList<String> delList;

    }

    @Override
    public ArrayList<HomeMap> getListItem() {
        return data == null ? null : data.list;
    }

    @Override
    public ArrayList<HomeMap> getModifyListItem() {
        return data == null ? null : data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null ? null : data.delList;
    }
}

/*
 * Wraps lists of Codes under state, msg and data. Each of the three getters returns the matching
 * list from data, or null when data is absent.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class Getcontactsonline implements IFListData {
    public String state;
    public String msg;
    public ListData data;

    /**
     * Holds the full, modified and string delete lists; any may be null and is passed through
     * unchanged.
     */
    static class ListData {
        public ArrayList<Codes> list;
        public ArrayList<Codes> modifyList;
        public ArrayList<String> delList;
    }

    @Override
    public ArrayList<Codes> getListItem() {
        return data == null ? null : data.list;
    }

    @Override
    public ArrayList<Codes> getModifyListItem() {
        return data == null ? null : data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null ? null : data.delList;
    }
}

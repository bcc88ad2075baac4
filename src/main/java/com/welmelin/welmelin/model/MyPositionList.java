/*
 * Wraps MyPosition entries under a state, a message and data. The list, modify and delete getters
 * each return the matching list from data, or null when data is absent.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class MyPositionList implements IFListData {

    /**
     * Holds the full, modified and string delete lists; any of them may be null on its own.
     */
    static class ListData {
        public ArrayList<MyPosition> list;
        public ArrayList<MyPosition> modifyList;
        public ArrayList<String> delList;
    }

    public String state;
    public String msg;
    public ListData data;

    @Override
    public ArrayList<MyPosition> getListItem() {
        return data == null ? null : data.list;
    }

    @Override
    public ArrayList<MyPosition> getModifyListItem() {
        return data == null ? null : data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null ? null : data.delList;
    }
}

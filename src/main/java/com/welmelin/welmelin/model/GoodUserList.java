/*
 * Wraps GoodUser items under a state, a message and data. The list, modify and delete getters each
 * return the matching list from data, or null if data is absent.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class GoodUserList implements IFListData {

    public String msg;
    public String state;

    public GoodUserData data;

    /**
     * Holds the full, modified and string delete lists; any of them may be null independently.
     */
    static class GoodUserData {
        public ArrayList<GoodUser> list;
        public ArrayList<GoodUser> modifyList;
        public ArrayList<String> delList;
    }

    @Override
    public ArrayList<GoodUser> getListItem() {
        return data == null ? null : data.list;
    }

    @Override
    public ArrayList<GoodUser> getModifyListItem() {
        return data == null ? null : data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null ? null : data.delList;
    }
}

/*
 * Wraps MyBomb lists under state, msg and data. The three getters read data directly, so data must
 * be non-null before any of them is called, and each list may still be null.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class MyBombList implements IFListData {
    public String state;
    public String msg;
    public ListData data;

    static class ListData {
        public ArrayList<MyBomb> list;
        public ArrayList<MyBomb> modifyList;
        public ArrayList<String> delList;
    }

    @Override
    public ArrayList<MyBomb> getListItem() {
        return data.list;
    }

    @Override
    public ArrayList<MyBomb> getModifyListItem() {
        return data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data.delList;
    }
}

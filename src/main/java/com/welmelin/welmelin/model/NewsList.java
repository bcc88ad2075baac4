/*
 * Holds one list response of News entries in data, beside state and msg. Each IFListData getter
 * returns null when data is null, and otherwise passes through the matching list, which may itself
 * be null.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class NewsList implements IFListData{
    @Override
    public ArrayList<News> getListItem() {
        return data == null? null: data.list;
    }

    @Override
    public ArrayList<News> getModifyListItem() {
        return data == null? null: data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null? null: data.delList;
    }

    public String state;
    public String msg;
    public ListData data;

    static class ListData{
        public ArrayList<News> list;
        public ArrayList<News> modifyList;
        public ArrayList<String> delList;
    }

}

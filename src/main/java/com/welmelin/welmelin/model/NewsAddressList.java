/*
 * Holds one list response of NewsAddress entries inside data, alongside msg and state. Each
 * IFListData getter returns null if data is null, and otherwise the list, modified list or
 * deleted-id list held in data.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class NewsAddressList implements IFListData {
    @Override
    public ArrayList<NewsAddress> getListItem() {
        return data == null? null: data.list;
    }

    @Override
    public ArrayList<NewsAddress> getModifyListItem() {
        return data == null? null: data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null? null: data.delList;
    }

    public String msg;
    public ListData data;

    static class ListData {
        public ArrayList<NewsAddress> list;
        public ArrayList<NewsAddress> modifyList;
        public ArrayList<String> delList;
    }

    public String state;
}

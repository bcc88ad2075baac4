/*
 * One page of replies from the server: getListItem, getModifyListItem and getDelListItem read the
 * new, changed and deleted-id lists from data, and give null when data or a list is missing.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class ReplyList implements IFListData {
    @Override
    public ArrayList<Reply> getListItem() {
        return data == null ? null : data.list;
    }

    @Override
    public ArrayList<Reply> getModifyListItem() {
        return data == null ? null : data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null ? null : data.delList;
    }

    public String state;
    public String msg;
    public ListData data;

    static class ListData {
        public ArrayList<Reply> list;
        public ArrayList<Reply> modifyList;
        public ArrayList<String> delList;
    }
}

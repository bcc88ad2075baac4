/*
 * One page of users: the three list getters read the new, changed and deleted-id lists from data,
 * giving null when data is missing, in the same shape as ReplyList.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class UserList implements IFListData {
    @Override
    public ArrayList<User> getListItem() {
        return data == null ? null : data.list;
    }

    @Override
    public ArrayList<User> getModifyListItem() {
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
        public ArrayList<User> list;
        public ArrayList<User> modifyList;
        public ArrayList<String> delList;
    }
}

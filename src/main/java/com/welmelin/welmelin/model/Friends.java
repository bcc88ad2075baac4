/*
 * Holds a state, a message and a ListData of FriendsList items. The three list-data methods return
 * the full list, the modified list and the string delete list, each falling back to null when data
 * is absent.
 */
package com.welmelin.welmelin.model;

import com.tortemex.sdk.model.IFListData;

import java.util.ArrayList;

public class Friends implements IFListData {
    public String state;
    public String msg;
    public ListData data;

    @Override
    public ArrayList<FriendsList> getListItem() {
        return data == null ? null : data.list;
    }

    @Override
    public ArrayList<FriendsList> getModifyListItem() {
        return data == null ? null : data.modifyList;
    }

    @Override
    public ArrayList<String> getDelListItem() {
        return data == null ? null : data.delList;
    }


    /**
     * Groups the three lists; any of them may itself be null and is passed through unchanged.
     */
    static class ListData {
        public ArrayList<FriendsList> list;
        public ArrayList<FriendsList> modifyList;
        public ArrayList<String> delList;
    }
}
